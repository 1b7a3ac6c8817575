/*
 * ArrayList that skips duplicates in add(E), treating two elements as equal when the getId()
 * values read by reflection are non-null and equal.
 */
package com.valnevex.lib.baseworld.utils;

import java.lang.reflect.Method;
import java.util.ArrayList;

public class mxList<E> extends ArrayList<E> {

    @Override
    public boolean add(E object) {

        // Linear scan, so each add makes two reflective calls per existing element. Example: the
        // list holds an element whose getId() returns 5; adding another with id 5 returns true and
        // the size stays the same.
        for (int i = 0; i < this.size(); i++) {
            E obj = this.get(i);

            Object value1 = getFieldValueByName("id",object);
            Object value2 = getFieldValueByName("id",obj);

            if (value1 != null && value2 != null && value1.equals(value2)) {
                return true;
            }
        }
        return super.add(object);
    }

    /**
     * Builds the getter name, so "id" becomes "getId". Any failure, such as a missing public
     * method, yields null, and elements without a readable id are therefore always appended.
     */
    private Object getFieldValueByName(String fieldName, Object target) {
        Object value = null;
        try {
            String firstLetter = fieldName.substring(0, 1).toUpperCase();
            String getter = "get" + firstLetter + fieldName.substring(1);
            Method method = target.getClass().getMethod(getter);
            value = method.invoke(target);
        } catch (Exception e) {
        }
        return value;
    }

}
