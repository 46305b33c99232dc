// Stand-in for myTarget's SDK: a native promo banner whose texts, rating and images are made from
// its slot id.
package ru.mail.android.mytarget.nativeads.banners;

public class NativePromoBanner {

    private final int slotId;

    public NativePromoBanner(int slotId) {
        this.slotId = slotId;
    }

    public String getTitle() {
        return "Title " + slotId;
    }

    public String getDescription() {
        return "Description " + slotId;
    }

    public String getCtaText() {
        return "Install " + slotId;
    }

    /** 0 to 5: the slot id modulo 6. */
    public float getRating() {
        return slotId % 6;
    }

    public Image getIcon() {
        // A fixed address built from the slot id, where the SDK's banner gives the image the ad
        // server sent.
        return new Image("http://static.example/mytarget/" + slotId + "/icon.png", 64, 64);
    }

    public Image getImage() {
        return new Image("http://static.example/mytarget/" + slotId + "/image.png", 1200, 628);
    }

    /** An image's address and size. */
    public static final class Image {

        private final String url;
        private final int width;
        private final int height;

        Image(String url, int width, int height) {
            this.url = url;
            this.width = width;
            this.height = height;
        }

        public String getUrl() {
            return url;
        }

        public int getWidth() {
            return width;
        }

        public int getHeight() {
            return height;
        }
    }
}
