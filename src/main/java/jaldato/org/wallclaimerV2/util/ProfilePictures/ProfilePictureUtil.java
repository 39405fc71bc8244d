/*
 * Loads profile pictures into ImageViews with Glide, asking the server for a square image whose
 * edge length is the size argument. Each public SetImage overload first gets a RequestManager from
 * the matching getRequestManager, which shows the default profile drawable and returns null for a
 * missing name. It then hands off to the private SetImage, which builds the request. Most sizes
 * fade in over a smaller thumbnail. The View overload alone passes a position and a tag-held
 * PositionHolder, which the nested listener, attached only for SIZE_SMALL, uses to drop images
 * that arrive after a list row was reused.
 */
package jaldato.org.wallclaimerV2.util.ProfilePictures;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import jaldato.org.wallclaimerV2.R;
import jaldato.org.wallclaimerV2.util.PositionHolder;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;

public class ProfilePictureUtil {

    /**
     * Every request URL is this prefix plus "tr:w-N,h-N/" plus the picture name. For example,
     * SIZE_MEDIUM with "a.jpg" gives prefix + "tr:w-100,h-100/a.jpg". The system property
     * wallclaimer.cdn replaces the prefix.
     */
    private static final String base_url = System.getProperty("wallclaimer.cdn", "https://ik.imagekit.io/wallclaimer/");

    /**
     * Pixel edge lengths that serve both as switch cases in the private SetImage and as the w/h
     * values in the URL; any other int still loads through the default case.
     */
    public static final int SIZE_FULL = 500, SIZE_EXTRA_LARGE = 300, SIZE_LARGE = 150, SIZE_MEDIUM = 100, SIZE_SMALL = 44, SIZE_HISTORY = 72;

    /**
     * Here view is null and position is 0, so the SIZE_SMALL listener has no holder and never
     * blocks a result.
     */
    public static void SetImage(Context context, String pictureName, ImageView imageView, int size){
        RequestManager glide_request_manager = getRequestManager(context, imageView, pictureName);
        SetImage(glide_request_manager, null, pictureName, imageView, size, 0);
    }

    /**
     * Same as the Context form, except that getRequestManager skips the load while the activity is
     * finishing or destroyed.
     */
    public static void SetImage(Activity activity, String pictureName, ImageView imageView, int size){
        RequestManager glide_request_manager = getRequestManager(activity, imageView, pictureName);
        SetImage(glide_request_manager, null, pictureName, imageView, size, 0);
    }

    /**
     * The view's tag must be a PositionHolder or null, because the private SetImage casts it;
     * position should be the row's position at bind time, so that a late SIZE_SMALL result can be
     * recognised as stale.
     */
    public static void SetImage(View view, String pictureName, ImageView imageView, int size, int position){
        RequestManager glide_request_manager = getRequestManager(view, imageView, pictureName);
        SetImage(glide_request_manager, view, pictureName, imageView, size, position);
    }

    private static RequestManager getRequestManager(Activity activity, ImageView imageView, String pictureName){
        // A null or empty name never reaches Glide: the default drawable is set at once, and null
        // tells SetImage to stop.
        if (pictureName == null || pictureName.equals("")){
            imageView.setImageDrawable(activity.getApplicationContext().getResources().getDrawable(R.drawable.ic_profile_picture));
            return null;
        }
        // This check runs after the name test, so a finishing activity still gets the default
        // drawable for an empty name but no load for a real one; Glide.with rejects a destroyed
        // activity.
        if (activity.isDestroyed() || activity.isFinishing()) {
            return null;
        }
        return Glide.with(activity);
    }

    /**
     * Unlike the Activity form, this has no lifecycle check.
     */
    private static RequestManager getRequestManager(Context context, ImageView imageView, String pictureName){
        if (pictureName == null || pictureName.equals("")){
            imageView.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_profile_picture));
            return null;
        }
        return Glide.with(context);
    }

    private static RequestManager getRequestManager(View view, ImageView imageView, String pictureName){
        if (pictureName == null || pictureName.equals("")){
            imageView.setImageDrawable(view.getContext().getResources().getDrawable(R.drawable.ic_profile_picture));
            return null;
        }
        return Glide.with(view);
    }

    /**
     * A null manager means the empty name or the closing activity was already handled, so nothing
     * is loaded.
     */
    private static void SetImage(RequestManager glide_request_manager, View view, String pictureName, ImageView imageView, int size, int position){
        if (glide_request_manager == null){
            return;
        }
        // Known sizes show a smaller thumbnail while loading. For example, SIZE_FULL (500) shows
        // the 150 image first and SIZE_EXTRA_LARGE (300) uses 100; the other cases use 44, and
        // SIZE_SMALL itself has none.
        switch (size){
            case SIZE_SMALL:
                    // Only this branch adds the stale-row listener, so only SIZE_SMALL loads from
                    // the View overload can be suppressed after a row is recycled.
                    glide_request_manager
                    .load(base_url + "tr:w-" + SIZE_SMALL + ",h-" + SIZE_SMALL + "/" + pictureName)
                    .placeholder(R.drawable.ic_profile_picture)
                    .listener(new RequestListenerRecycleView(position, (PositionHolder) (view != null ? view.getTag() : null)))
                    .transition(DrawableTransitionOptions.withCrossFade())
                    .apply(RequestOptions.circleCropTransform())
                    .into(imageView);

                break;
            case SIZE_HISTORY:
            // Both the thumbnail and the main request carry circleCropTransform, so every stage
            // shown is round.
            glide_request_manager
                    .load(base_url + "tr:w-" + SIZE_HISTORY + ",h-" + SIZE_HISTORY + "/" + pictureName)
                    .placeholder(R.drawable.ic_profile_picture)
                    .thumbnail(
                            glide_request_manager.load(base_url + "tr:w-" + SIZE_SMALL + ",h-" + SIZE_SMALL + "/" + pictureName)
                            .apply(RequestOptions.circleCropTransform()))
                    .transition(DrawableTransitionOptions.withCrossFade())
                    .apply(RequestOptions.circleCropTransform())
                    .into(imageView);

                break;
            case SIZE_MEDIUM:
                glide_request_manager
                        .load(base_url + "tr:w-" + SIZE_MEDIUM + ",h-" + SIZE_MEDIUM + "/" + pictureName)
                        .placeholder(R.drawable.ic_profile_picture)
                        .thumbnail(
                                glide_request_manager.load(base_url + "tr:w-" + SIZE_SMALL + ",h-" + SIZE_SMALL + "/" + pictureName)
                                        .apply(RequestOptions.circleCropTransform())
                        )
                        .transition(DrawableTransitionOptions.withCrossFade())
                        .apply(RequestOptions.circleCropTransform())
                        .into(imageView);

                break;
            case SIZE_LARGE:
                // LARGE, EXTRA_LARGE and FULL apply no circle crop to either request, so they show
                // the square server image.
                glide_request_manager
                        .load(base_url + "tr:w-" + SIZE_LARGE + ",h-" + SIZE_LARGE + "/" + pictureName)
                        .placeholder(R.drawable.ic_profile_picture)
                        .thumbnail(
                                glide_request_manager.load(base_url + "tr:w-" + SIZE_SMALL + ",h-" + SIZE_SMALL + "/" + pictureName)
                        )
                        .transition(DrawableTransitionOptions.withCrossFade())
                        .into(imageView);

                break;
            case SIZE_EXTRA_LARGE:
                glide_request_manager
                        .load(base_url + "tr:w-" + SIZE_EXTRA_LARGE + ",h-" + SIZE_EXTRA_LARGE + "/" + pictureName)
                        .placeholder(R.drawable.ic_profile_picture)
                        .thumbnail(
                                glide_request_manager.load(base_url + "tr:w-" + SIZE_MEDIUM + ",h-" + SIZE_MEDIUM + "/" + pictureName)
                        )
                        .transition(DrawableTransitionOptions.withCrossFade())
                        .into(imageView);
                break;
            case SIZE_FULL:
                glide_request_manager
                        .load(base_url + "tr:w-" + SIZE_FULL + ",h-" + SIZE_FULL + "/" + pictureName)
                        .placeholder(R.drawable.ic_profile_picture)
                        .thumbnail(
                                glide_request_manager.load(base_url + "tr:w-" + SIZE_LARGE + ",h-" + SIZE_LARGE + "/" + pictureName)
                        )
                        .transition(DrawableTransitionOptions.withCrossFade())
                        .into(imageView);
                break;
            default:
                // Any other size, for example 64, requests "tr:w-64,h-64/" plus the name and is
                // handled like SIZE_MEDIUM: cropped, with a 44 thumbnail.
                glide_request_manager
                        .load(base_url + "tr:w-" + size + ",h-" + size + "/" + pictureName)
                        .placeholder(R.drawable.ic_profile_picture)
                        .thumbnail(
                                glide_request_manager.load(base_url + "tr:w-" + SIZE_SMALL + ",h-" + SIZE_SMALL + "/" + pictureName)
                                        .apply(RequestOptions.circleCropTransform())
                        )
                        .transition(DrawableTransitionOptions.withCrossFade())
                        .apply(RequestOptions.circleCropTransform())
                        .into(imageView);
                break;
        }


    }

    // Nested because is just used by SetImage
    static class RequestListenerRecycleView implements RequestListener<Drawable> {
        /**
         * Position the row had when this load started.
         */
        private int mPos;
        /**
         * Row holder taken from the view tag; it is null when the load did not come from the View
         * overload.
         */
        private PositionHolder mHolder;

        RequestListenerRecycleView(int pos, PositionHolder holder) {
            mPos = pos;
            mHolder = holder;
        }

        @Override
        public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
            // Returning false lets Glide handle the failure on the target as usual.
            return false;
        }

        /**
         * Returning true tells Glide the result was handled, so it is not put into the ImageView.
         * For example, a load started at position 3 whose holder is now at 7 returns true and is
         * dropped; with no holder the result is always false.
         */
        @Override
        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
            // Skip setting the image when the holder has been recycled for another position
            return mHolder != null && mPos != mHolder.position;
        }
    }
}
