/*
 * Resolves resource ids by name at run time. getIdByName asks Resources.getIdentifier for a name
 * and type within the context's package. The singleton constructor also loads the R inner classes
 * for several resource types by reflection, leaving a field null when that class is absent.
 */
package com.example.servicejar;

import android.content.Context;
import android.content.res.Resources;

public class MResource {
  private static Class drawableClass = null;
  private static Class layoutClass = null;
  private static Class idClass = null;
  private static Class animClass = null;
  private static Class styleClass = null;
  private static Class stringClass = null;
  private static Class arrayClass = null;

  private static MResource instance;

  private MResource(Context context){
    String pkg = context.getApplicationContext().getPackageName();
    try {
      // A missing class is ignored, so its field stays null and the other lookups still run.
      drawableClass = Class.forName(pkg + ".R$drawable");
    } catch (ClassNotFoundException e) {
    }
    try {
      layoutClass = Class.forName(pkg + ".R$layout");
    } catch (ClassNotFoundException e) {
    }
    try {
      idClass = Class.forName(pkg + ".R$id");
    } catch (ClassNotFoundException e) {
    }
    try {
      animClass = Class.forName(pkg + ".R$anim");
    } catch (ClassNotFoundException e) {
    }
    try {
      styleClass = Class.forName(pkg + ".R$style");
    } catch (ClassNotFoundException e) {
    }
    try {
      stringClass = Class.forName(pkg + ".R$string");
    } catch (ClassNotFoundException e) {
    }
    try {
      arrayClass = Class.forName(pkg + ".R$array");
    } catch (ClassNotFoundException e) {
    }
  }

  public static int getIdByName(Context context, String className,
                                String fieldName) {
    Resources resource = context.getResources();
    String packName = context.getPackageName();
    // className is the resource type, for example "layout" or "drawable"; getIdentifier returns 0
    // when nothing matches.
    return resource.getIdentifier(fieldName, className, packName);
  }

  public static MResource getInstance(Context context){
    // The first context passed fixes which package's R classes are loaded; contexts passed later
    // are ignored.
    if (instance == null){
      instance = new MResource(context);
    }
    return instance;
  }
}
