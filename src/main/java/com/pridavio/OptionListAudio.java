/*
 * Lists sound choices for the user to pick. onCreate starts the list empty, and a background
 * thread adds a None row and then every audio from the paged JSON service, posting each row
 * through addObjectToAdapter. Each row's image_res is a key that getPreview creates and stores in
 * dic with a preview command, and getPreviewAudio looks it back up when OptionList draws the row.
 */
package com.pridavio;

import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.view.MenuItem;

import com.facebook.android.FacebookError;
import com.facebook.android.Util;
import com.obvotra.components.internet.XmlLoader;
import com.obvotra.components.utils.Constants;
import com.obvotra.components.utils.Utils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OptionListAudio extends OptionList{
    //SOUNDS
    static final int NONE = 1;

    /**
     * Static, so preview keys keep rising across instances; the first real audio gets key 3, since
     * count starts at 2 and is incremented before use.
     */
    static int count =  NONE+1;
    Map<String, String> dic = new HashMap<String, String>();

    Runnable GetAllAudios= new Runnable(){
        public void run(){
            // Posted first, so the None row, with key NONE and an empty id, is position 0.
            addObjectToAdapter("None", NONE, "");
            int currentPage = 1;
            boolean moreAudios = true;
            // Pages are fetched 1, 2, 3 and so on until one comes back null or empty.
            while(moreAudios){
                Audio[] audios = getAudioList(currentPage);
                if(audios!=null && audios.length>0){
                    for(int i=0;i<audios.length;i++){
                        // An entry that could not be read leaves its slot empty.
                        if(audios[i]!=null)
                        addObjectToAdapter(audios[i].name, getPreview(audios[i].id), audios[i].id);
                    }
                    ++currentPage;
                }else{
                    moreAudios = false;
                }

            }

        }
    };

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // This ID represents the Home or Up button. In the case of this
                // activity, the Up button is shown. Use NavUtils to allow users
                // to navigate up one level in the application structure. For
                // more details, see the Navigation pattern on Android Design:
                //
                // http://developer.android.com/design/patterns/navigation.html#up-vs-back
                //
                NavUtils.navigateUpFromSameTask(this);
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Rows lock only when position exceeds free_samples, so positions 0 to 36 stay selectable.
        this.setFreeSamples(36);
        this.setThumbSize(50, 50);

        String[] ids = new String[]{};
        int[] images = new int[]{};
        String[] names = new String[]{};
        // The adapter must exist before the loader thread starts, since addObjectToAdapter uses
        // it.
        this.setOptionsElements(getString(R.string.chooseaudio), ids, names, images);
        new Thread(GetAllAudios).start();
        super.onCreate(savedInstanceState);

    }

    @Override
    protected String getPreviewAudio(int image_res){
        return dic.get(Integer.toString(image_res));
    }

    private int getPreview(String id){
        if(!id.equals("") ){
            ++count;
            // The prefix audio_play plus a space is 11 characters, which OptionList's getView
            // strips with substring(11) to hand the bare URL to the play button listener.
            dic.put(Integer.toString(count), "audio_play http://cdn.audio-previews.example/cdn/images/pa_audio_previews/" + id + ".mp3");
            return count;
        }else{
            dic.put(Integer.toString(NONE), "audio_no_play");
            return NONE;
        }
    }


    /**
     * Returns an empty array when data is missing or empty, null when parsing throws, and
     * otherwise one slot per entry, left null if that entry fails to read.
     */
    private Audio[] getAudioList(int page){
        Audio[] audios;


        // 24 * 3600 * 1000 = 86,400,000 ms, well within int range before the cast.
        Long ttl = (long) (24 * 3600 * 1000); //ttl 1 day
        XmlLoader loader = new XmlLoader(getBaseContext());
        String xml = loader.getXml(Constants.API+"/json/pixanimator_audios/"+page, ttl);

        try {
            JSONObject json = Util.parseJson(xml);
            JSONArray data = json.getJSONArray("data");

            if ((data != null) && (data.length() != 0)) {
                audios =  new Audio[data.length()];
                for (int i = 0; i < data.length(); i++) {
                    try {

                        String name = data.getJSONObject(i).getString("title");
                        String effid = data.getJSONObject(i).getString("effid");
                        // An effid of none becomes an empty id, which getPreview maps to the fixed
                        // NONE key.
                        if (effid.equals("none")) {
                            audios[i] = new Audio(name, "");
                        } else {
                            audios[i] = new Audio(name, effid);
                        }
                    } catch (JSONException e) {
                        Utils.log_printStackTrace(e);
                    }

                }
            }
            else{
                Utils.log_e("getFrame","Error getting data xml");
                audios = new Audio[]{};
            }
        } catch (Exception e) {
            Utils.log_printStackTrace(e);
            audios = null;
        } catch (FacebookError e) {
            Utils.log_printStackTrace(e);
            audios = null;
        }
        return audios;
    }

    static class Audio{
        public String name;
        public String id;

        Audio(String name, String id){
            this.name = name;
            this.id = id;
        }

        @Override
        public boolean equals(Object a){
            return ((id == ((Audio) a).id));
        }
    }

    /**
     * Paging is done entirely by GetAllAudios, so the adapter's call at the last row does nothing
     * here.
     */
    @Override
    public void getNextPage() {

    }

    @Override
    public String childName() {
        return "Audio";
    }

}
