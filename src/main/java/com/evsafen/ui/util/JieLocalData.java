/*
 * Keeps a list of objects in a file under the app's files directory as one JSON array. getJsonList
 * loads the file into dataList; insert, remove, swap and clear change that list and then save
 * rewrites the whole file, while contains and getDataList only read it. Each instance keeps its
 * own copy, so two instances on the same file do not see each other's changes.
 */
package com.evsafen.ui.util;

import com.evsafen.ui.activity.JieActivity;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.util.ArrayList;

/**
 * A list kept in a file of the app's files, each object as JSON (Gson); objects are compared by
 * their JSON, so a new object with the same fields counts as the stored one. The file is read on
 * first use and written after every change.
 */
public class JieLocalData
{

    private static final Gson gson = new Gson();

    private String fileName;
    /**
     * Null until first read; once set, the file is not read again.
     */
    private ArrayList<JsonElement> dataList = null;

    public JieLocalData(String fileName)
    {
        this.fileName = fileName;
    }

    private File getFile()
    {
        return new File(JieActivity.currentActivity.getFilesDir(), fileName);
    }

    private ArrayList<JsonElement> getJsonList()
    {
        if (dataList == null)
        {
            dataList = new ArrayList<>();
            File file = getFile();
            if (file.exists())
            {
                try (Reader reader = new InputStreamReader(new FileInputStream(file), "utf-8"))
                {
                    for (JsonElement element : JsonParser.parseReader(reader).getAsJsonArray())
                    {
                        dataList.add(element);
                    }
                }
                catch (Exception e)
                {
                    // An unreadable or malformed file leaves the list with what was read before
                    // the error, and that list is kept.
                    JiePrint.print(e);
                }
            }
        }
        return dataList;
    }

    private void save()
    {
        JsonArray jsonArray = new JsonArray();
        for (JsonElement element : getJsonList())
        {
            jsonArray.add(element);
        }
        // Replaces the file's contents; if writing fails, the list in memory still holds the
        // change.
        try (Writer writer = new OutputStreamWriter(new FileOutputStream(getFile()), "utf-8"))
        {
            gson.toJson(jsonArray, writer);
        }
        catch (Exception e)
        {
            JiePrint.print(e);
        }
    }

    public void insert(Object object)
    {
        // Duplicates are allowed; the same object can be inserted twice.
        getJsonList().add(gson.toJsonTree(object));
        save();
    }

    public void remove(Object object)
    {
        // Removes only the first element whose JSON equals the object's; nothing is removed if
        // none does, but the file is still written.
        getJsonList().remove(gson.toJsonTree(object));
        save();
    }

    public boolean contains(Object object)
    {
        return getJsonList().contains(gson.toJsonTree(object));
    }

    public void swap(int index1, int index2)
    {
        // Indexes must be within the list, else Collections.swap throws.
        JieArrayListTools.swap(getJsonList(), index1, index2);
        save();
    }

    public void clear()
    {
        getJsonList().clear();
        save();
    }

    /**
     * Strings and numbers come back as such, objects as maps.
     */
    public ArrayList<Object> getDataList()
    {
        return getDataList(Object.class);
    }

    public <T> ArrayList<T> getDataList(Class<T> objectClass)
    {
        ArrayList<T> list = new ArrayList<>();
        for (JsonElement element : getJsonList())
        {
            // Each call builds new objects; changing them does not change the stored list.
            list.add(gson.fromJson(element, objectClass));
        }
        return list;
    }

}
