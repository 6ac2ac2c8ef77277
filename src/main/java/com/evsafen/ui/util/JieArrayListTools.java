package com.evsafen.ui.util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;

/**
 * Lists of objects picked and sorted by one of their public fields, named by key.
 */
public class JieArrayListTools
{

    private static Object getValue(Object object, String key)
    {
        try
        {
            // Only public fields, declared or inherited, are found. Getter methods are not used.
            return object.getClass().getField(key).get(object);
        }
        catch (Exception e)
        {
            // A missing or unreadable field gives null, which no value below matches.
            JiePrint.print(e);
            return null;
        }
    }

    /**
     * The items whose field key equals value, in their order.
     */
    public static <T> ArrayList<T> getObjectArrayListByKey(String key, Object value, ArrayList<T> list)
    {
        ArrayList<T> objectList = new ArrayList<>();
        for (T item : list)
        {
            // value must not be null. It must also be of the field's boxed type: Integer 3 does
            // not equal Long 3.
            if (value.equals(getValue(item, key)))
            {
                objectList.add(item);
            }
        }
        return objectList;
    }

    /**
     * The first item whose field key equals value, or null.
     */
    public static Object getObjectByKey(String key, Object value, ArrayList<?> list)
    {
        for (Object item : list)
        {
            if (value.equals(getValue(item, key)))
            {
                return item;
            }
        }
        return null;
    }

    /**
     * A copy sorted ascending by field key; equal items keep their order.
     */
    public static <T> ArrayList<T> orderByKeyList(final String key, ArrayList<T> list)
    {
        ArrayList<T> orderList = new ArrayList<>(list);
        Collections.sort(orderList, new Comparator<T>() {
            @Override
            public int compare(T item1, T item2)
            {
                // Every field value must be Comparable and not null. A missing field gives null,
                // and the sort throws.
                return ((Comparable) getValue(item1, key)).compareTo(getValue(item2, key));
            }
        });
        return orderList;
    }

    public static <T> ArrayList<T> arrayToList(T[] array)
    {
        // Copied into a new, resizable list, since Arrays.asList alone is fixed-size.
        return new ArrayList<>(Arrays.asList(array));
    }

    public static void swap(ArrayList<?> list, int index1, int index2)
    {
        Collections.swap(list, index1, index2);
    }

}
