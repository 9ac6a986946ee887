/*
 * Loads timeline templates once, from two asset files: "templatesA.json" first, then
 * "templatesB.json". They go into a single list, so B's templates follow A's and one index
 * addresses both. Each template carries a title key, an icon name, an optional music reference, a
 * filter name, a list of transitions and a list of clips with optional per-clip transitions. Index
 * accessors return "" or null outside the list. The music helpers map the music source enum to
 * CXEAudio and timeline types, and resolve a playable path through CXEAudio.
 */
package com.ixnevex.cxeeditor.impl.data;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.ixnevex.cxedata.interfaces.Common.CXEPreparetValue;
import com.ixnevex.cxedata.interfaces.Timeline.CXETimelineFileType;
import com.ixnevex.cxeditor.cxeditor.R;
import com.ixnevex.cxeeditor.impl.music.CXEAudio;
import com.ixnevex.cxeeditor.impl.music.CXEAudioType;
import com.ixnevex.cxeeditor.impl.utils.CXEContext;
import com.ixnevex.cxeutility.source.Json.CXEJson;
import com.ixnevex.cxeutility.source.Json.CXEJsonNode;

import java.io.InputStream;
import java.util.ArrayList;

public class CXETLTemplateData {
    /**
     * Set from the music node's "from" string; stays Unknown when that field is missing or
     * unrecognized.
     */
    public enum CXETLTemplateMusicFrom {
        Unknown,
        SubjectMusic,
        EffectMusic,
        TemplateMusic
    }

    public enum CXETLTemplateType {
        A,
        B
    }

    /**
     * Inner classes, so each instance is tied to the CXETLTemplateData that created it; only
     * loadTemplate creates them.
     */
    public class CXETLTemplateTransition {
        public String key = "";
        public int direction = 1;
        /**
         * Default used when a transition omits "duration".
         */
        public double duration = CXEPreparetValue.transitionDuration;
    }

    public class CXETLTemplateClip {
        /**
         * Null unless the clip node has a "transitionfx" child; callers must check before use.
         */
        public CXETLTemplateTransition transitionfx;
        public double duration = 0.5;
    }

    /**
     * The field initializers are the values kept when the JSON omits a section. For example, with
     * no "music" node, musicFrom stays Unknown and musicVolume stays 0.2.
     */
    public class CXETLTemplateItem {
        public CXETLTemplateType type = CXETLTemplateType.A;
        public String title = "";
        public String iconName = "";
        public String musicId = "";
        public String musicName = "";
        public CXETLTemplateMusicFrom musicFrom = CXETLTemplateMusicFrom.Unknown;
        public double musicVolume = 0.2;
        /**
         * Read from the JSON key "fliter", spelled the same way.
         */
        public String fliter = "";
        public ArrayList<CXETLTemplateTransition> transitions = new ArrayList<CXETLTemplateTransition>();
        public ArrayList<CXETLTemplateClip> clips = new ArrayList<CXETLTemplateClip>();
    }

    private static CXETLTemplateData instance;
    /**
     * Order is A-file templates, then B-file templates, each in JSON order.
     */
    private ArrayList<CXETLTemplateItem> templates = new ArrayList<>();

    /**
     * Each load catches its own exceptions, so a failure in the A file does not stop the B file
     * from loading.
     */
    private CXETLTemplateData() {
        this.loadTemplates("tltemplate/templatesA.json", CXETLTemplateType.A);
        this.loadTemplates("tltemplate/templatesB.json", CXETLTemplateType.B);
    }

    /**
     * Loading reads assets through CXEContext, so a context must be available before the first
     * call. Otherwise the exception is caught and the list stays empty.
     */
    public static CXETLTemplateData getInstance() {
        if (instance == null) {
            instance = new CXETLTemplateData();
        }
        return instance;
    }

    /**
     * Opens "tltemplate/<iconName>.png"; returns null if the asset cannot be opened.
     */
    private InputStream inputStreamByIcon(Context context, String iconName) {
        try {
            return context.getResources().getAssets().open("tltemplate/" + iconName + ".png");
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Appends one item per "templates" child. Any exception is caught and logged, which stops the
     * rest of that file.
     */
    private void loadTemplates(String filepath, CXETLTemplateType tempateType) {
        try {
            InputStream inputStream = CXEContext.getInstance().getContext().getAssets().open(filepath);
            if (inputStream == null) {
                return;
            }
            
            CXEJson rootJson = new CXEJson();
            // The boolean result of the load is not checked; only a null children list stops
            // processing below.
            rootJson.loadFromInputstream(inputStream);

            ArrayList<CXEJsonNode> templatesNode = rootJson.node().children("templates");
            if (templatesNode == null) {
                return;
            }

            for (CXEJsonNode node : templatesNode) {
                this.loadTemplate(node, tempateType);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Adds an empty item first, then fills it through index i, the last position. Fields missing
     * from the JSON keep the defaults from CXETLTemplateItem.
     */
    private void loadTemplate(CXEJsonNode node, CXETLTemplateType templateType) {
        templates.add(new CXETLTemplateItem());

        int i = templates.size() - 1;

        templates.get(i).type = templateType;
        // Stores the raw title key; titleFromJsonText turns it into a resource id.
        templates.get(i).title = this.textFromJsonText(node.value("title", ""));
        templates.get(i).iconName = node.value("image", "");

        CXEJsonNode musicNode = node.child("music");
        if (musicNode != null) {
            templates.get(i).musicId = musicNode.value("identify", "");

            // Exact lowercase matches only; any other value leaves musicFrom at Unknown.
            String musicFrom = musicNode.value("from", "");
            if (musicFrom.equals("subjectmusic")) {
                templates.get(i).musicFrom = CXETLTemplateMusicFrom.SubjectMusic;
            } else if (musicFrom.equals("effectmusic")) {
                templates.get(i).musicFrom = CXETLTemplateMusicFrom.EffectMusic;
            } else if (musicFrom.equals("templatemusic")) {
                templates.get(i).musicFrom = CXETLTemplateMusicFrom.TemplateMusic;
            }

            templates.get(i).musicName = this.textFromJsonText(musicNode.value("name", ""));
            templates.get(i).musicVolume = musicNode.value("volume", 0.2);
        }

        templates.get(i).fliter = node.value("fliter", "");

        // Template-level transitions, separate from the optional transition inside each clip.
        ArrayList<CXEJsonNode> transfxNodes = node.children("transitionfx");
        if (transfxNodes != null) {
            for (CXEJsonNode transfxNode : transfxNodes) {
                templates.get(i).transitions.add(new CXETLTemplateTransition());
                int j = templates.get(i).transitions.size() - 1;
                templates.get(i).transitions.get(j).key = transfxNode.value("key", "");
                templates.get(i).transitions.get(j).direction = transfxNode.value("direction", 1);
                templates.get(i).transitions.get(j).duration = transfxNode.value("duration", CXEPreparetValue.transitionDuration);
            }
        }

        ArrayList<CXEJsonNode> clipNodes = node.children("clips");
        if (clipNodes != null) {
            for (CXEJsonNode clipNode : clipNodes) {
                templates.get(i).clips.add(new CXETLTemplateClip());
                int j = templates.get(i).clips.size() - 1;
                templates.get(i).clips.get(j).duration = clipNode.value("duration", 0.5);

                // A clip's own transition; each field falls back to the same defaults as a
                // top-level transition.
                CXEJsonNode transfx = clipNode.child("transitionfx");
                if (transfx != null) {
                    templates.get(i).clips.get(j).transitionfx = new CXETLTemplateTransition();
                    templates.get(i).clips.get(j).transitionfx.direction = transfx.value("direction", 1);
                    templates.get(i).clips.get(j).transitionfx.duration = transfx.value("duration", CXEPreparetValue.transitionDuration);
                    templates.get(i).clips.get(j).transitionfx.key = transfx.value("key", "");
                }


            }
        }

    }

    /**
     * Returns a new String with the same characters.
     */
    private String textFromJsonText(String text) {
        return new String(text);
    }

    /**
     * Maps a stored title key to a string resource id. For example, "tltemplate_wipe_up" gives
     * R.string.tltemplate_wipe_up. A null or unlisted key returns 0.
     */
    public int titleFromJsonText(String text) {
        if (text == null) {
            return 0;
        } else if (text.equals("tltemplate_wipe_left")) {
            return R.string.tltemplate_wipe_left;
        } else if (text.equals("tltemplate_wipe_up")) {
            return R.string.tltemplate_wipe_up;
        } else if (text.equals("tltemplate_rotate_out")) {
            return R.string.tltemplate_rotate_out;
        } else if (text.equals("tltemplate_blur_fadeout")) {
            return R.string.tltemplate_blur_fadeout;
        } else if (text.equals("tltemplate_wipe_udlr")) {
            return R.string.tltemplate_wipe_udlr;
        } else if (text.equals("tltemplate_shape_fadeout")) {
            return R.string.tltemplate_shape_fadeout;
        } else if (text.equals("tltemplate_1")) {
            return R.string.tltemplate_1;
        } else if (text.equals("tltemplate_shape_fadeout")) {
            return R.string.tltemplate_shape_fadeout;
        }
        return 0;
    }

    /**
     * Picks the CXEAudio category searched by templateMusicPath; Unknown maps to UnKnow.
     */
    private CXEAudioType audioType(CXETLTemplateMusicFrom musicType) {
        switch (musicType) {
            case TemplateMusic:
                return CXEAudioType.Template;
            case SubjectMusic:
                return CXEAudioType.MusicSubject;
            case EffectMusic:
                return CXEAudioType.AudioEffect;
            default:
                return CXEAudioType.UnKnow;
        }
    }

    /**
     * Maps the music source to the timeline file type: subject music becomes BackgroundMusic and
     * effect music becomes PrepareMusic.
     */
    public CXETimelineFileType musicFrom(CXETLTemplateMusicFrom musicType) {
        switch (musicType) {
            case TemplateMusic:
                return CXETimelineFileType.TemplateMusic;
            case SubjectMusic:
                return CXETimelineFileType.BackgroundMusic;
            case EffectMusic:
                return CXETimelineFileType.PrepareMusic;
            default:
                return CXETimelineFileType.Unknown;
        }
    }

    /**
     * Finds musicId in the CXEAudio category mapped from musicType. When found, copyFile runs
     * before audioPath is returned. Returns "" when the id is not found.
     */
    public String templateMusicPath(String musicId, CXETLTemplateMusicFrom musicType) {
        CXEAudioType audioType = audioType(musicType);
        int index = CXEAudio.getInstance().indexFromIdentify(musicId, audioType);
        if (-1 != index) {
            CXEAudio.getInstance().copyFile(index, audioType);
            return CXEAudio.getInstance().audioPath(index, audioType);
        }
        return "";
    }

    /**
     * Returns the stored title key, not localized text; "" for an out-of-range index.
     */
    public String templateName(int index) {
        if (index < 0 || index >= this.templates.size()) {
            return "";
        }
        return this.templates.get(index).title;
    }

    public String templateIconName(int index) {
        if (index < 0 || index >= this.templates.size()) {
            return "";
        }
        return this.templates.get(index).iconName;
    }

    public int tempateCount() {
        return this.templates.size();
    }

    /**
     * Decodes the icon from the assets on every call. Returns null for a bad index or a missing
     * asset, and always closes the stream.
     */
    public Bitmap templateIcon(Context context, int index) {
        if (index < 0 || index >= this.templates.size()) {
            return null;
        }

        InputStream inputStream = this.inputStreamByIcon(context, this.templates.get(index).iconName);
        if (inputStream == null) {
            return null;
        }
        try {
            return BitmapFactory.decodeStream(inputStream);
        } finally {
            try {
                inputStream.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns the live item rather than a copy, so edits to it change the shared template list;
     * null for an out-of-range index.
     */
    public CXETLTemplateItem templateItem(int index) {
        if (index < 0 || index >= this.templates.size()) {
            return null;
        }
        return this.templates.get(index);
    }
}
