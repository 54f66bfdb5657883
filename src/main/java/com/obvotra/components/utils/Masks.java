/*
 * Keeps one shared list of up to 30 masks, each linking an image path to numbered mask and area
 * files in the cache directory plus a bounding rectangle. The list is ordered by use: addMask
 * appends, findMaskByIndex moves a hit to the end, and a full list evicts entry 0 together with
 * its files. Every change is written as JSON to default shared preferences under saved_masks, and
 * the constructor reads it back, dropping entries whose files are gone. getNewMaskFileIndex,
 * getMaskFile and getAreaFile supply the numbered files.
 */
package com.obvotra.components.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.RectF;
import android.preference.PreferenceManager;

import com.obvotra.components.images.wasp.IOUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Masks {
    private static final String MASKS_PREFERENCE = "saved_masks";
    private static final int MASKS_CAPACITY = 30;
    private static Masks masks_instance;
    List<Mask> masks = null;
    private Context context;
    private static final String TAG = "Masks";

    private Masks(Context cont) {
        context = cont;
        loadFromDisk();
    }

    /**
     * The instance is created on the first call; the Context given then is kept, and later
     * contexts are ignored.
     */
    public static Masks getInstance(Context context) {
        if (masks_instance == null) {
            masks_instance = new Masks(context);
        }
        return masks_instance;
    }

    /**
     * Creates the list lazily, so callers get an empty list rather than null when nothing was
     * loaded.
     */
    public List<Mask> getMasks() {
        if (masks == null) {
            masks = new ArrayList<Mask>(MASKS_CAPACITY);
        }
        return masks;
    }

    /**
     * Searches from the newest end, so if an image appears twice the most recent entry wins;
     * masksToString only logs the list.
     */
    public Mask findMask(String image_path) {
        masks = getMasks();
        masksToString();
        Mask m;
        for (int i = masks.size() - 1; i >= 0; i--) {
            m = masks.get(i);
            if (m != null && m.image_path.equals(image_path)) {
                return m;
            }
        }
        return null;
    }

    private void clearMasks() {
        masks = new ArrayList<Mask>(MASKS_CAPACITY);
    }

    public void clearMasksCache() {
        clearMasks();
        saveToDisk();
    }

    /**
     * Null entries and those with an empty image path are skipped. The four rectangle keys are
     * written only when minRect is set, and fromJsonString defaults them otherwise. An exception
     * on one mask logs it and leaves only that mask out.
     */
    private String toJSonString() {
        JSONArray json = new JSONArray();
        for (Mask m : masks) {
            JSONObject mask = new JSONObject();
            try {
                if (m == null || m.image_path.equals("")) {
                    continue;
                }
                mask.put("index", m.index);
                mask.put("image_path", m.image_path);
                mask.put("mask_path", m.mask_path);
                mask.put("area_path", m.area_path);
                if (m.minRect != null) {
                    mask.putOpt("minRectLeft", m.minRect.left);
                    mask.putOpt("minRectTop", m.minRect.top);
                    mask.putOpt("minRectRight", m.minRect.right);
                    mask.putOpt("minRectBottom", m.minRect.bottom);
                }
                json.put(mask);
            } catch (Exception e) {
                Utils.log_e(TAG, "mask loading error " + m);
                if (m != null) Utils.log_e(TAG, "mask image_path " + m.image_path);
                Utils.log_printStackTrace(e);
            }
        }
        return json.toString();
    }

    /**
     * Only the first match is removed, and the list is saved either way. addMask saves again after
     * its own add.
     */
    public void deleteMask(String image_path, boolean delete_from_disk) {
        masks = getMasks();
        for (int i = 0; i < masks.size(); i++) {
            Mask m = masks.get(i);
            if (m != null && m.image_path.equals(image_path)) {
                Utils.log_d(TAG, "delete mask pos " + i + " index " + m.index + " image " + m.image_path + " area " + m.area_path + " mask " + m.mask_path);


                if (delete_from_disk) {
                    Utils.log_d(TAG, "delete mask from fisk");
                    deleteMaskFromDisk(m);
                }
                masks.remove(i);
                break;
            }
        }
        saveToDisk();
    }

    /**
     * Removes both the mask file and the area file; removing the list entry is left to the caller.
     */
    private void deleteMaskFromDisk(Mask m) {
        File mask = new File(m.mask_path);
        if (mask != null) {
            mask.delete();
        }
        File area = new File(m.area_path);
        if (area != null) {
            area.delete();
        }
    }

    /**
     * An earlier entry for the same image is removed first. Its files are deleted only when the
     * index changes, since the same index means the new mask reuses those files. Example:
     * re-adding an image at index 4 over index 4 keeps mask4, while adding it at index 5 deletes
     * mask4 and area4.
     */
    public void addMask(int index, String imagePath, String maskPath, String areaPath, RectF minRect) {
        Mask m = findMask(imagePath);
        if (m != null) {
            boolean same_index = (index == m.index);
            Utils.log_d(TAG, "is replacing index " + !same_index);
            deleteMask(imagePath, !same_index);
            Utils.log_d(TAG, "delete mask index " + m.index + " image " + m.image_path + " area " + m.area_path + " mask " + m.mask_path);
        }
        // A full list drops its oldest entry. If a replacement above already removed one, the size
        // is below 30 and nothing is evicted.
        if (masks.size() == MASKS_CAPACITY) {
            deleteLastUsedMask();
        }
        Utils.log_d(TAG, "Utils index " + index + " masks size " + masks.size() + " MASKS_CAPACITY " + MASKS_CAPACITY);
        // These asserts run only when Java assertions are enabled.
        assert (masks.size() < MASKS_CAPACITY);
        assert (index < MASKS_CAPACITY);
        Utils.log_d(TAG, "Add mask index " + index + " image " + imagePath + " area " + maskPath + " mask " + areaPath);
        addMaskLast(index, imagePath, maskPath, areaPath, minRect);
        masksToString();
        saveToDisk();
    }

    /**
     * Entry 0 is the least recently added or touched mask, and its files are deleted too. It is
     * called only when the list is full, so entry 0 exists.
     */
    private void deleteLastUsedMask() {
        deleteMask(masks.get(0).image_path, true);
    }

    private void masksToString() {
        int i = 0;
        Utils.log_d(TAG, "MASK LIST: ");
        for (Mask m : masks) {
            if (m != null)
                Utils.log_d(TAG, "[Mask " + i + " index " + m.index + " image " + m.image_path + " area " + m.area_path + " mask " + m.mask_path + "]");
            else
                Utils.log_d(TAG, "[Mask " + i + " null]");
            i++;
        }
    }

    private void addMaskLast(int index, String imagePath, String maskPath, String areaPath, RectF minRect) {
        Mask m = new Mask(index, imagePath, maskPath, areaPath, minRect);
        masks.add(m);
    }

    /**
     * Unparseable text logs an error and yields an empty list. Missing rectangle keys default to
     * left and top 1 and right and bottom 0, giving RectF(1, 1, 0, 0), an empty rectangle.
     */
    private List<Mask> fromJsonString(String saved_masks) {
        JSONArray json = null;
        try {
            json = new JSONArray(saved_masks);
        } catch (Exception e) {
            Utils.log_e(TAG, "Error parsing input masks json");
            Utils.log_printStackTrace(e);
        }
        clearMasks();
        if (json != null) {
            for (int i = 0; i < json.length(); i++) {
                JSONObject jsonMask = null;
                try {
                    jsonMask = json.getJSONObject(i);
                } catch (JSONException e) {
                    Utils.log_printStackTrace(e);
                    Utils.log_e(TAG, "Error parsing input masks json");
                }
                if (jsonMask != null) {
                    int index = jsonMask.optInt("index");
                    String ip = jsonMask.optString("image_path");
                    String mp = jsonMask.optString("mask_path");
                    String ap = jsonMask.optString("area_path");
                    float minRectLeft = (float) jsonMask.optDouble("minRectLeft", 1);
                    float minRectTop = (float) jsonMask.optDouble("minRectTop", 1);
                    float minRectRight = (float) jsonMask.optDouble("minRectRight", 0);
                    float minRectBottom = (float) jsonMask.optDouble("minRectBottom", 0);
                    RectF r = new RectF(minRectLeft, minRectTop, minRectRight, minRectBottom);
                    Utils.log_d(TAG, "mask found " + index + " imagepath " + ip + " ap " + ap + " mp " + mp + " r " + r.toString());
                    // An entry is dropped when its image path is empty, its mask file is missing
                    // or its mask path does not end in the index, or when it has an area path that
                    // is missing or does not end in the index. For example, index 3 with mask path
                    // ending mask3 passes, and one ending mask4 is dropped.
                    if (ip.equals("") || !new File(mp).exists() || !mp.endsWith(Integer.toString(index)) || (!ap.equals("") && (!new File(ap).exists() || !ap.endsWith(Integer.toString(index))))) {
                        Utils.log_d(TAG, "load mask index " + index + " imagepath " + ip + " failed miserably!");
                        continue;
                    }

                    Mask m = new Mask(index, ip, mp, ap, r);
                    masks.add(m);

                    Utils.log_d(TAG, "load mask index " + index + " imagepath " + ip);
                }

            }
        }
        return masks;
    }

    private void saveToDisk() {
        String saved_masks = toJSonString();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(MASKS_PREFERENCE, saved_masks);
        Utils.log_d(TAG, "saved!!! " + saved_masks);
        // commit writes synchronously, so the JSON is stored before this method returns.
        editor.commit();
    }

    private void loadFromDisk() {
        String saved_masks = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext()).getString(MASKS_PREFERENCE, "");
        // With nothing stored, masks stays null until getMasks creates an empty list.
        if (!saved_masks.equals("")) {
            masks = fromJsonString(saved_masks);
        }
        if (masks != null) {
            Utils.log_d(TAG, "loaded!!! " + saved_masks + " size now " + masks.size());
        }
    }

    public File getMaskFile(int mask_index) {
        return getFile("mask", mask_index);
    }

    public File getAreaFile(int area_index) {
        return getFile("area", area_index);
    }

    /**
     * Makes sure the cache directory and an empty file named prefix plus index exist, e.g. mask7.
     * Returns null when the file could not be created or is a directory.
     */
    private File getFile(String prefix, int mask_index) {
        String path = IOUtils.getCacheDirectory(context).getAbsolutePath();
        String fileName = prefix + mask_index;

        final File p = new File(path, "");
        if (p != null) p.mkdirs();
        final File file = new File(path, fileName);
        if (!file.exists()) {
            try {
                file.createNewFile();
            } catch (IOException e) {
                Utils.log_printStackTrace(e);
            }
        }
        return file == null || !file.exists() || file.isDirectory() ? null : file;
    }

    /**
     * Returns the lowest N with no maskN file: with mask0 and mask1 present it returns 2. Only
     * mask files are checked and nothing is created, so two calls before getMaskFile return the
     * same index.
     */
    public int getNewMaskFileIndex() {
        String path = IOUtils.getCacheDirectory(context).getAbsolutePath();
        String fileName = "mask" + 0;
        int mask_index = 0;

        final File p = new File(path, "");
        File file = new File(path, fileName);
        if (p != null) p.mkdirs();

        // Find the first unused mask file index
        while (file.exists()) {
            mask_index++;
            fileName = "mask" + Integer.toString(mask_index);
            file = new File(path, fileName);
        }

        return mask_index;
    }

    public Mask findMaskByIndex(int index) {
        masks = getMasks();
        Mask m;
        for (int i = masks.size() - 1; i >= 0; i--) {
            m = masks.get(i);
            // A hit is moved to the most-recent end without touching its files, and the reordered
            // list is saved, as deleteMask saved it without the hit.
            if (m != null && m.index == index) {
                deleteMask(m.image_path, false);
                masks.add(m);
                saveToDisk();
                return m;
            }
        }
        return null;
    }

    /**
     * Inner class, so each Mask holds a reference to its Masks instance. area_path may be empty
     * when a mask has no area file.
     */
    public class Mask {
        public int index;
        public String image_path;
        public String mask_path;
        public String area_path;
        public RectF minRect;

        public Mask(int index, String image_path, String mask_path, String area_path, RectF minRect) {
            assert (mask_path.endsWith(index + ".png"));
            assert (area_path.equals("") || area_path.endsWith(index + ".png"));
            this.index = index;
            this.image_path = image_path;
            this.mask_path = mask_path;
            this.area_path = area_path;
            this.minRect = minRect;
        }
    }
}
