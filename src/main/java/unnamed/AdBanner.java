/*
 * Loads one banner item on a background thread that the constructor starts, and shows it in this
 * container as an image or text item. Non-fixed banners pick a Tracker from the shorter screen
 * side, fixed banners use a separate one, and both Trackers are static, so every banner shares
 * them. A cell action passes the loaded item's target to SocioCell's "system" call.
 */
package unnamed;

import com.sc.mobile.app.SocioCell;

import javax.microedition.lcdui.Image;

public final class AdBanner extends Container implements ItemCallback, Runnable {
    private String target;
    public boolean finished;
    private boolean fixedSize;
    public static Tracker smallBanner;
    public static Tracker fixedBanner;
    /**
     * Size bucket the shared smallBanner was built for. It is -1 until the first non-fixed load,
     * so that load always creates a Tracker.
     */
    private static int currentSize = -1;

    public AdBanner(boolean fixed) {
        super(true, CommandConstants.FORM_STYLE);
        fixedSize = fixed;
        (new Thread(this)).start();
    }

    public final void onCellAction(Command code, ActionEvent item) {
        SocioCell.get().call("system", new ScriptValue(target));
    }

    public final void onHide() {
        super.onHide();
        finished = true;
    }

    public final void run() {
        try {
            Thread.currentThread().setPriority(Thread.MIN_PRIORITY);
            if (finished) {
                return;
            }

            dispose();
            // RefreshTask first runs after 120000 ms, which is two minutes, and then repeats at
            // that interval.
            SocioCell.get().timer.schedule(new RefreshTask(this), 120000L, 120000L);
            if (fixedSize) {
                if (fixedBanner == null) {
                    fixedBanner = new Tracker(37127, 1);
                }

                showContent(fixedBanner.load());
                return;
            }

            ViewManager vm = SocioCell.get().viewManager;
            int minDim = Math.min(vm.width, vm.height);
            // The bucket comes from the shorter screen side: 300 or more gives 4, 217 to 299 gives
            // 3, and anything smaller gives 2. For example, a 240x320 screen gives 240, so 3.
            int bucket = 2;
            if (minDim >= 300) {
                bucket = 4;
            } else if (minDim > 216) {
                bucket = 3;
            }

            // The Tracker is rebuilt only when the bucket changes, and the old one is destroyed
            // first. Banners in the same bucket reuse it.
            if (currentSize != bucket) {
                currentSize = bucket;
                if (smallBanner != null) {
                    smallBanner.destroy();
                }

                smallBanner = new Tracker(33611, bucket);
            }

            showContent(smallBanner.load());
        } catch (Exception ignored) {
        }

    }

    private void showContent(Serializer content) {
        // Null content leaves the banner unchanged. A type of "image" casts value to Image, and
        // any other type is shown as text.
        if (content != null) {
            ActionEvent item;
            if (content.type.equals("image")) {
                item = new ImageNode(null, (Image)content.value, 1, null);
            } else {
                item = new FormItem(null, (String)content.value);
            }

            setItem(item, CommandConstants.ITEM_STYLE);
            SocioCell.get();
            item.setAction(SocioCell.COMM_GOTO);
            item.setCallback(this);
            refreshLayout();
            target = content.target;
        }
    }
}
