/*
 * Looks up app resources by name rather than by a compiled R constant, using
 * Resources.getIdentifier with the context and package name held in CommonValue, which must be set
 * before any call. Each resource type has a pair of methods: one resolves the name to an id, and
 * the other loads the value for that id. Styleable arrays and attribute indices, which these
 * lookups do not cover, are read by reflection from the package's generated R class.
 */
package com.synezo.fooldreamlib;

import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;

import java.lang.reflect.Field;

public class GetResource {

    // --------------- layout ---------------
    public static int getLayoutResId(String name) {
        // Returns 0 when no layout has this name.
        return CommonValue.context.getResources().getIdentifier(name, "layout", CommonValue.packageName);
    }

    // --------------- id ---------------
    public static int getIdResId(String name) {
        return CommonValue.context.getResources().getIdentifier(name, "id", CommonValue.packageName);
    }

    // --------------- string ---------------
    public static String getString(String name) {
        // An unknown name resolves to id 0, for which getString throws
        // Resources.NotFoundException; the other value getters below behave the same way.
        return CommonValue.context.getResources().getString(getStringResId(name));
    }

    public static int getStringResId(String name) {
        return CommonValue.context.getResources().getIdentifier(name, "string", CommonValue.packageName);
    }

    // --------------- String[] ---------------
    public static String[] getStringArray(String name) {
        return CommonValue.context.getResources().getStringArray(getStringArrayResId(name));
    }

    public static int getStringArrayResId(String name) {
        return CommonValue.context.getResources().getIdentifier(name, "array", CommonValue.packageName);
    }

    // --------------- drawable ---------------
    public static Drawable getDrawable(String name) {
        return ContextCompat.getDrawable(CommonValue.context, getDrawableResId(name));
    }

    public static int getDrawableResId(String name) {
        return CommonValue.context.getResources().getIdentifier(name, "drawable", CommonValue.packageName);
    }

    // --------------- mipmap ---------------
    public static Drawable getMipmap(String name) {
        return ContextCompat.getDrawable(CommonValue.context, getMipmapResId(name));
    }

    public static int getMipmapResId(String name) {
        return CommonValue.context.getResources().getIdentifier(name, "mipmap", CommonValue.packageName);
    }

    // --------------- dimen ---------------
    public static float getDimen(String name) {
        // getDimension returns the value already converted to pixels for the current display
        // metrics.
        return CommonValue.context.getResources().getDimension(getDimenResId(name));
    }

    public static int getDimenResId(String name) {
        return CommonValue.context.getResources().getIdentifier(name, "dimen", CommonValue.packageName);
    }

    // --------------- color ---------------
    public static int getColor(String name) {
        return ContextCompat.getColor(CommonValue.context, getColorResId(name));
    }

    public static int getColorResId(String name) {
        return CommonValue.context.getResources().getIdentifier(name, "color", CommonValue.packageName);
    }

    /**
     * 以反射從 R$styleable 取得指定名稱的 int[]
     *
     * @param name styleable 名稱
     * @return int[]，找不到時為 null
     */
    public static int[] getStyleableArray(final String name) {
        try {
            // R$styleable is the binary name of the nested class, so Class.forName can load it
            // directly.
            final Class<?> styleableClass = Class.forName(CommonValue.packageName + ".R$styleable");
            Field[] fields = styleableClass.getFields();
            for (Field f : fields) {
                if (f.getName().equals(name)) {
                    // The field is static, so the instance argument is null; a matching field that
                    // is not an int[] fails the cast and the method returns null from the catch.
                    final Object value = f.get(null);
                    return (int[]) value;
                }
            }
            return null;
        } catch (final Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static int getStyleableId(String styleableName, String styleableFieldName) {
        String className = CommonValue.packageName + ".R";
        String type = "styleable";
        // Attribute indices follow the generated styleable_attribute naming, so MyView and
        // textColor give MyView_textColor.
        String fieldName = styleableName + "_" + styleableFieldName;
        try {
            Class<?> cla = Class.forName(className);
            // Walks R's public nested classes to find the one whose simple name is styleable,
            // instead of loading it by its binary name.
            for (Class<?> childClass : cla.getClasses()) {
                String simpleName = childClass.getSimpleName();
                if (simpleName.equals(type)) {
                    for (Field field : childClass.getFields()) {
                        String fieldNameTmp = field.getName();
                        if (fieldNameTmp.equals(fieldName)) {
                            return (Integer) field.get(null);
                        }
                    }
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        // Returns 0 when no field matches and after any reflection error.
        return 0;
    }

}
