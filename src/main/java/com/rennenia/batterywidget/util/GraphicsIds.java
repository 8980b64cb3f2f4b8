/*
 * Maps the three widget styles to their ten battery images and to the radio button and widget view
 * ids that select them. Each style is a Type subclass whose fixed index 0, 1 or 2 matches its
 * place in the graphics array. Lookups by index, widget id or radio id scan that array and fall
 * back to the first style when nothing matches. getCurrentType reads the chosen index from the
 * Settings preferences, so the service and the settings screen agree through that stored value.
 */
package com.rennenia.batterywidget.util;

import android.content.Context;

import com.rennenia.batterywidget.R;

public class GraphicsIds {

    private static class Cigarrete extends Type {
        /**
         * getImageId shows the first entry for the highest levels and the last entry for the
         * lowest.
         */
        private final int[] imagesIds = {
                R.drawable.cigarette01,
                R.drawable.cigarette02,
                R.drawable.cigarette03,
                R.drawable.cigarette04,
                R.drawable.cigarette05,
                R.drawable.cigarette06,
                R.drawable.cigarette07,
                R.drawable.cigarette08,
                R.drawable.cigarette09,
                R.drawable.cigarette10
        };

        @Override
        protected int[] getImageIds() {
            return imagesIds;
        }

        @Override
        public int getIndex() {
            // This must equal the object's position in graphics, because getCurrentType indexes
            // the array directly.
            return 0;
        }

        @Override
        public int getRadioId() {
            return R.id.cigarette_radio;
        }

        @Override
        public int getWidgetId() {
            return R.id.cigarette;
        }

    }

    private static class Cigar extends Type {
        private final int[] imagesIds = {
                R.drawable.cigar01,
                R.drawable.cigar02,
                R.drawable.cigar03,
                R.drawable.cigar04,
                R.drawable.cigar05,
                R.drawable.cigar06,
                R.drawable.cigar07,
                R.drawable.cigar08,
                R.drawable.cigar09,
                R.drawable.cigar10
        };

        @Override
        protected int[] getImageIds() {
            return imagesIds;
        }

        @Override
        public int getIndex() {
            // Position 1 in graphics.
            return 1;
        }

        @Override
        public int getRadioId() {
            return R.id.cigar_radio;
        }

        @Override
        public int getWidgetId() {
            return R.id.cigar;
        }

    }

    private static class Joint extends Type {
        private final int[] imagesIds = {
                R.drawable.joint01,
                R.drawable.joint02,
                R.drawable.joint03,
                R.drawable.joint04,
                R.drawable.joint05,
                R.drawable.joint06,
                R.drawable.joint07,
                R.drawable.joint08,
                R.drawable.joint09,
                R.drawable.joint10
        };

        @Override
        protected int[] getImageIds() {
            return imagesIds;
        }

        @Override
        public int getIndex() {
            return 2;
        }

        @Override
        public int getRadioId() {
            return R.id.joint_radio;
        }

        @Override
        public int getWidgetId() {
            return R.id.joint;
        }

    }

    public static abstract class Type {

        /**
         * Metoda zwraca id obrazka nalezności od aktualnego stanu baterii
         *
         * @param batteryLevel lvl of battery to get image
         * @return id of image
         */
        public int getImageId(int batteryLevel) {
            // singleMax is the width of the level band for each image: 100 / 10 = 10.
            int[] array = getImageIds();
            int singleMax = (100 / array.length);

            // Returns at the first band whose bound is above the level, counting images from the
            // end of the array. Example: level 45 fails for i up to 4 (45 < 40 is false) and
            // matches at i = 5, which returns array[10 - 5] = array[5]. Level 5 matches at i = 1
            // and gives array[9]. The bound for i = 0 is 0, so a level of 0 or more never matches
            // there.
            for (int i = 0; i < array.length; i++) {
                if (batteryLevel < (singleMax * i)) {
                    return array[array.length - i];
                }
            }

            // Levels of 90 and above pass every band and get the first image.
            return array[0];
        }

        protected abstract int[] getImageIds();

        public abstract int getIndex();

        public abstract int getRadioId();

        public abstract int getWidgetId();
    }

    /**
     * Order matters here: each entry's getIndex equals its position.
     */
    public static final Type[] graphics = {new Cigarrete(), new Cigar(), new Joint()};

    public static Type findTypeByIndex(int imageIndex) {
        for (int i = 0; i < graphics.length; ++i) {
            if (graphics[i].getIndex() == imageIndex) {
                return graphics[i];
            }
        }

        // An unknown value falls back to the cigarette style.
        return graphics[0];
    }

    public static Type findTypeByWidgetId(int widgetId) {
        for (int i = 0; i < graphics.length; ++i) {
            if (graphics[i].getWidgetId() == widgetId) {
                return graphics[i];
            }
        }

        return graphics[0];

    }

    public static Type findTypeByRadioId(int radioId) {
        for (int i = 0; i < graphics.length; ++i) {
           if(graphics[i].getRadioId() == radioId) {
               return graphics[i];
            }
        }

        return graphics[0];
    }

    public static Type getCurrentType(Context context) {
        Preferences.Settings settings = Preferences.getInstance(context).getSettings();
        // Without a stored choice the index is 0, the first style. The value is used as an array
        // position and is not matched through findTypeByIndex.
        int widgetIndex = settings.getWidgetIndex(0);

        return GraphicsIds.graphics[widgetIndex];
    }

}
