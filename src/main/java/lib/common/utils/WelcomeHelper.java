/*
 * Reads an optional welcome screen bundled in the welcome assets folder. Every file there except
 * jump.config is treated as an image, and jump.config holds a type and url that are parsed into a
 * WelcomeJump. isHaveWelcome reports whether any image file exists, getImages decodes the images
 * in listing order, and getWelcomeJump parses the config. Asset errors are printed and turned into
 * defaults rather than thrown.
 */
package lib.common.utils;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

public class WelcomeHelper {
    private static final String CONFIG_NAME = "jump.config";
    private static final String DIR_NAME = "welcome";

    public static final String JUMP_INDEX = "index";
    public static final String JUMP_WEB = "web";

    /**
     * 判断assets目录下welcome目录是否包含除了jump.config配置文件外的其它文件数量大于0
     *
     * @param context
     * @return
     */
    public static boolean isHaveWelcome(Context context) {
        // A folder holding only jump.config, or nothing at all, gives false; any one other name
        // gives true.
        boolean isHave = false;
        try {
            String[] files = context.getAssets().list(DIR_NAME);
            if (null != files && files.length > 0) {
                for (String file : files) {
                    if (!file.equals(CONFIG_NAME)) {
                        isHave = true;
                    }
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return isHave;
    }

    public static class WelcomeJump {
        private String type;// index:跳转主页 web：打开网页
        private String url;// type为web时跳转的网页地址

        public WelcomeJump(String type, String url) {
            this.type = type;
            this.url = url;
        }

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }
    }

    /**
     * A missing config leaves type null, and a config with no url also falls back below, so index
     * is returned unless both keys are non-empty. For example, type=web with no url yields type
     * index and a null url. A non-empty type other than index or web is passed through unchanged.
     */
    public static WelcomeJump getWelcomeJump(Context context) {
        String type = null;
        String url = null;
        try {
            Properties properties = new Properties();
            try (InputStream is = context.getAssets().open(DIR_NAME + "/" + CONFIG_NAME)) {
                properties.load(is);
                type = properties.getProperty("type", JUMP_INDEX);
                url = properties.getProperty("url", null);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (TextUtils.isEmpty(type) || TextUtils.isEmpty(url)) {
            type = JUMP_INDEX;
        }
        return new WelcomeJump(type, url);
    }

    public static List<Bitmap> getImages(Context context) {
        List<Bitmap> images = new ArrayList<>();
        try {
            // RGB_565 stores 2 bytes per pixel, so a 1080x1920 image takes 4,147,200 bytes.
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = false;
            options.inPreferredConfig = Bitmap.Config.RGB_565;
            AssetManager am = context.getAssets();
            String[] files = am.list("welcome");
            if (null != files && files.length > 0) {
                for (String file : files) {
                    if (!file.equals(CONFIG_NAME)) {
                        Bitmap image;
                        // An IOException on any file ends the loop and returns only the images
                        // decoded before it. decodeStream returns null for data it cannot decode,
                        // and that null is still added.
                        try (InputStream is = am.open(DIR_NAME + "/" + file)) {
                            image = BitmapFactory.decodeStream(is, null, options);
                        }
                        images.add(image);
                    }
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return images;
    }
}
