package com.evsafen.ui.util;

/**
 * The objects handed to a screen, a callback or a response, read back by position.
 */
public class JiePassObject
{

    private Object[] objects;

    public JiePassObject(Object... objects)
    {
        // No arguments give an empty array; only an explicit null array leaves this null.
        this.objects = objects;
    }

    /**
     * Null past the end, so a screen opened without objects reads null instead of throwing.
     */
    public Object getObject(int index)
    {
        if (objects == null || index < 0 || index >= objects.length)
        {
            return null;
        }
        return objects[index];
    }

    public String getString(int index)
    {
        Object object = getObject(index);
        return object == null ? null : object.toString();
    }

    /**
     * True only when a non-null object sits at the index.
     */
    public boolean contains(int index)
    {
        return getObject(index) != null;
    }

}
