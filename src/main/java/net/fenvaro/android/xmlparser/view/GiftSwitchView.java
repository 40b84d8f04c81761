/*
 * Cycles the view's image through a list of gift items. Each icon is fetched on a single
 * background thread and set on the main thread with a 300 ms turn-in about the Y axis. Three
 * seconds later it turns out, and the end of that turn-out fetches the next item. The cycle runs
 * until giftItems is null or the executor is shut down, and setGiftItems starts it from the first
 * item.
 */
package net.fenvaro.android.xmlparser.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.ImageView;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import net.fenvaro.android.xmlparser.AppConfig;
import net.fenvaro.android.xmlparser.AppItem;
import net.fenvaro.promotionsdk.R;

/**
 * The toolbar's gift icon: cycles through the gift apps' icons, turning each out with exitAnimator
 * and the next in with enterAnimator. Icons are loaded on executorService.
 */
public class GiftSwitchView extends ImageView {

    public List<AppItem> giftItems;
    public final ObjectAnimator enterAnimator;
    public final ObjectAnimator exitAnimator;
    public Future<?> loadFuture;
    /**
     * A single thread runs icon fetches one at a time in submission order; once it is shut down,
     * loadNext ends the cycle.
     */
    public final ExecutorService executorService = Executors.newSingleThreadExecutor();
    private int index;

    public GiftSwitchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        enterAnimator = ObjectAnimator.ofFloat(this, "rotationY", 90f, 0f).setDuration(300);
        exitAnimator = ObjectAnimator.ofFloat(this, "rotationY", 0f, 90f).setDuration(300);
        // Chains the cycle: each finished turn-out starts the next fetch.
        exitAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                loadNext();
            }
        });
    }

    /**
     * Starts the cycle with the first item's icon.
     */
    public void setGiftItems(List<AppItem> items) {
        giftItems = items;
        index = 0;
        loadNext();
    }

    private void loadNext() {
        final List<AppItem> items = giftItems;
        // A null or empty list, or a shut-down executor, ends the cycle quietly; clearing
        // giftItems is also what the posted steps check before going on.
        if (items == null || items.isEmpty() || executorService.isShutdown()) {
            return;
        }
        // index only grows and wraps by modulo, so with three items the calls pick 0, 1, 2, 0, and
        // so on.
        final AppItem item = items.get(index++ % items.size());
        loadFuture = executorService.submit(new Runnable() {
            @Override
            public void run() {
                // Runs off the main thread: an icon already held on the item is used, otherwise
                // one is fetched from the promotion_server string followed by the item's iconUrl.
                final Bitmap icon = item.icon != null ? item.icon : AppConfig.loadBitmap(getContext().getString(R.string.promotion_server) + item.iconUrl);
                // View changes must happen on the main thread, so the bitmap is posted back.
                post(new Runnable() {
                    @Override
                    public void run() {
                        // Checked again because giftItems may have been cleared while the fetch
                        // ran.
                        if (giftItems == null) {
                            return;
                        }
                        setImageBitmap(icon);
                        enterAnimator.start();
                        // The next icon turns in three seconds after this one.
                        postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (giftItems != null) {
                                    exitAnimator.start();
                                }
                            }
                        }, 3000);
                    }
                });
            }
        });
    }
}
