/*
 * Shows one dialog layout whose visible section, buttons and window size depend on an integer
 * type, passed in the fragment arguments together with a message. onCreateView reads the
 * arguments, inflates the layout and stores the view and the host activity. onStart and onResume
 * then rely on those fields to choose what to show and how large the window is. By type, it shows
 * a native ad, a list of purchasable items from AdManager, or a close/retry panel whose retry
 * opens a type-3 dialog through the activity. Tearing down a type-2 dialog chains into that type-3
 * dialog when item details exist.
 */
package app.feed;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Animatable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.pelnerex.trenzvd.R;
import com.pelnerex.trenzvd.activity.SplashActivity;

import app.billing2.SkuAdapter;
import app.ads.AppActivity;
import app.util.AdManager;

public class SubscriptionDialog extends DialogFragment {
    /**
     * Read from the "dialogType" argument in onCreateView. Values 2 to 6 get their own sections
     * and sizes, and any other value skips onStart's branches and gets the default size.
     */
    public int dialogType;
    public String message;
    public View dialogView;
    /**
     * Base size in dp, converted by activity.dpToPx. The default case uses it unchanged and type 3
     * scales the height.
     */
    public float dialogWidth = 300;
    public float dialogHeight = 300;
    public AppActivity activity;
    /**
     * Created in onStart only for type 3 with ads enabled, so it stays null otherwise.
     */
    public SkuAdapter salesAdapter;



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        // only marks the lifecycle call as handled
        super.onResume();
        // Runs after onStart on every resume, so the size is applied again each time. The
        // full-width types subtract 20 px from the screen width, e.g. 1080 becomes 1060.
        Window ww;
        switch (dialogType){
            case 2:
                DisplayMetrics displayMetrics = new DisplayMetrics();
                activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
                int height = displayMetrics.heightPixels;
                int width = displayMetrics.widthPixels;
                ww = getDialog().getWindow();
                // Height is the screen height minus 200 dp converted to pixels, e.g. 1920 px less
                // dpToPx(200).
                ww.setLayout(width - 20, (int)(height - activity.dpToPx(200)));
                ww.setGravity(Gravity.CENTER);
                break;
            case 3:

                ww = getDialog().getWindow();
                // Taller when AdManager has no item details (300 × 1.5 = 450 dp) than when it has
                // some (300 × 1.2 = 360 dp). Width is 300 dp plus 20 px.
                if(AdManager.getInstance().skuDetails.size() == 0)
                    ww.setLayout((int)activity.dpToPx(dialogWidth) + 20,(int)activity.dpToPx(dialogHeight * 1.5f));
                else
                    ww.setLayout((int)activity.dpToPx(dialogWidth) + 20,(int)activity.dpToPx(dialogHeight * 1.2f));
                ww.setGravity(Gravity.CENTER);
                break;
            case 4:
                DisplayMetrics metrics = new DisplayMetrics();
                activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
                int heights = metrics.heightPixels;
                int widths = metrics.widthPixels;
                ww = getDialog().getWindow();
                // Half the screen height, e.g. 1920 becomes 960 px.
                ww.setLayout(widths - 20, heights /2);
                ww.setGravity(Gravity.CENTER);
                break;
            case 5:
            case 6:
                DisplayMetrics m = new DisplayMetrics();
                activity.getWindowManager().getDefaultDisplay().getMetrics(m);
                int h = m.heightPixels;
                int w = m.widthPixels;
                ww = getDialog().getWindow();
                // Types 5 and 6 share this sizing, e.g. 1920 / 2.5 = 768 px tall.
                ww.setLayout(w - 20, (int)(h /2.5f));
                ww.setGravity(Gravity.CENTER);
                break;
                default:
                    // Any type without its own case uses dialogWidth × dialogHeight in dp.
                    ww = getDialog().getWindow();
                    ww.setLayout((int)activity.dpToPx(dialogWidth),(int)activity.dpToPx(dialogHeight));
                    ww.setGravity(Gravity.CENTER);
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        // The single layout holds every section, so each branch hides the ones it does not use. A
        // type without a branch keeps the layout's own visibility.
        if(dialogType == 2){

            if(AdManager.getInstance().isAdsEnabled()){

                dialogView.findViewById(R.id.mesg).setVisibility(View.GONE);
                dialogView.findViewById(R.id.progress_bar).setVisibility(View.GONE);
                dialogView.findViewById(R.id.ad_view_native).setVisibility(View.VISIBLE);
                ((FrameLayout) dialogView.findViewById(R.id.ad_view_native)).removeAllViews();
                ((FrameLayout) dialogView.findViewById(R.id.ad_view_native)).addView(activity.getAdHolder());
                setCancelable(true);
            }else {
                // With ads disabled the type-2 dialog closes itself at once. Its onDestroyView
                // then runs and may open the type-3 dialog.
                try {
                    getDialog().dismiss();
                }catch (Exception ignored){}
            }
        }
        else if(dialogType == 3){
            dialogView.findViewById(R.id.progress_bar).setVisibility(View.GONE);
            dialogView.findViewById(R.id.ad_view_native).setVisibility(View.GONE);
            dialogView.findViewById(R.id.mesg).setVisibility(View.GONE);
            dialogView.findViewById(R.id.subs_holder).setVisibility(View.VISIBLE);
            TextView sale_title = dialogView.findViewById(R.id.sale_title);



            Button text_sub_title = dialogView.findViewById(R.id.close);
            text_sub_title.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismissDialog();
                }
            });
            RecyclerView salesOption = dialogView.findViewById(R.id.sales_option);
            if(AdManager.getInstance().isAdsEnabled()) {
                // The adapter receives this dialog and the shared skuDetails list from AdManager,
                // and the list rows are built from that list.
                salesAdapter = new SkuAdapter((AppActivity) getActivity(), this, AdManager.getInstance().skuDetails, salesOption);
                salesOption.setAdapter(salesAdapter);
                LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
                salesOption.setLayoutManager(linearLayoutManager);
            }else {
                salesOption.setVisibility(View.GONE);
                dialogView.findViewById(R.id.already_subs).setVisibility(View.VISIBLE);
                // The cast requires the imageView drawable to implement Animatable, and start()
                // plays it once the already-subscribed panel is shown.
                Animatable a = (Animatable) ((ImageView) dialogView.findViewById(R.id.imageView)).getDrawable();
                a.start();
            }
        }
        else if(dialogType == 4){

            setCancelable(true);
            dialogView.findViewById(R.id.progress_bar).setVisibility(View.GONE);
            dialogView.findViewById(R.id.ad_view_native).setVisibility(View.GONE);
            dialogView.findViewById(R.id.mesg).setVisibility(View.GONE);
            dialogView.findViewById(R.id.user_cancel_layout).setVisibility(View.VISIBLE);
            dialogView.findViewById(R.id.user_close).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismissDialog();
                }
            });
            dialogView.findViewById(R.id.user_retry).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismissDialog();
                    // Retry closes this dialog and asks the activity for a new type-3
                    // "Subscription" dialog.
                    activity.showDialog(-1,3,false,"Subscription");
                }
            });



        }
        else if(dialogType == 5){
            setCancelable(true);
            dialogView.findViewById(R.id.progress_bar).setVisibility(View.GONE);
            dialogView.findViewById(R.id.ad_view_native).setVisibility(View.GONE);
            dialogView.findViewById(R.id.mesg).setVisibility(View.GONE);
            dialogView.findViewById(R.id.user_cancel_layout).setVisibility(View.VISIBLE);
            dialogView.findViewById(R.id.user_close).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismissDialog();
                }
            });
            dialogView.findViewById(R.id.user_retry).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismissDialog();

                    activity.showDialog(-1,3,false,"Subscription");
                }
            });
            // Type 5 matches type 4 except that it also shows the argument message in the panel.
            TextView msg_text = dialogView.findViewById(R.id.user_cancel_text);
            msg_text.setText(message);

        }
        else if(dialogType == 6){
            setCancelable(true);
            dialogView.findViewById(R.id.progress_bar).setVisibility(View.GONE);
            dialogView.findViewById(R.id.ad_view_native).setVisibility(View.GONE);
            dialogView.findViewById(R.id.mesg).setVisibility(View.GONE);
            dialogView.findViewById(R.id.user_cancel_layout).setVisibility(View.VISIBLE);
            ((Button) dialogView.findViewById(R.id.user_close)).setText("Restart Later");
            dialogView.findViewById(R.id.user_close).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismissDialog();
                }
            });
            ((Button) dialogView.findViewById(R.id.user_retry)).setText("Restart Now");
            dialogView.findViewById(R.id.user_retry).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismissDialog();
                    // finishAffinity finishes this activity and those below it in the same task.
                    // The splash activity then starts, so the app runs again from the splash
                    // screen.
                    activity.finishAffinity();
                    startActivity(new Intent(activity,SplashActivity.class));
                }
            });
            ((TextView) dialogView.findViewById(R.id.user_cancel_text)).setText(message);

            TextView msg_title = dialogView.findViewById(R.id.user_cancel_title);
            msg_title.setText("Subscription Confirmation");

        }
    }
    /**
     * Any exception from getDialog().dismiss() is swallowed. Buttons and teardown can therefore
     * call this after the dialog is already gone.
     */
    public void dismissDialog(){
        try {
            getDialog().dismiss();
        }catch (Exception ignored){}
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Window features must be requested before the window gets content, which is why this is
        // the first step.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialogView  = getActivity().getLayoutInflater().inflate(R.layout.dialog_fragment_layout, null);


        // The arguments must hold "dialogType" and "mesg", and a missing argument bundle throws
        // here. onStart and onResume depend on the fields set in this method.
        dialogType = getArguments().getInt("dialogType");
        message = getArguments().getString("mesg");
        activity = (AppActivity) getActivity();

         ((TextView)dialogView.findViewById(R.id.mesg)).setText(message);
         // The dialog starts non-cancelable. onStart makes types 4, 5 and 6 cancelable, and type 2
         // when ads are enabled.
         setCancelable(false);
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, SubscriptionDialog.class.getName());
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, SubscriptionDialog.class.getName());
        bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "page");
        // Logs a select_content event on each view creation, with this class name as both item id
        // and item name.
        activity.analytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
        return dialogView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Runs on every teardown and closes the activity's loading indicator as well as this
        // dialog.
        activity.dismissLoading();
        try {
            getDialog().dismiss();
        }catch (Exception ignored){}
        // A type-2 dialog chains into the type-3 item list only when AdManager holds at least one
        // item detail. The returned dialog is not used further.
        if(dialogType == 2 && AdManager.getInstance().skuDetails != null && AdManager.getInstance().skuDetails.size() > 0) {
            SubscriptionDialog subscriptionDialog = (SubscriptionDialog) activity.showDialog(-1, 3, false, "Subscription");
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {

        super.onDismiss(dialog);
    }

    /**
     * Adds the fragment with container id 0, so it appears only as a dialog window.
     * commitAllowingStateLoss lets this run after the activity has saved its state. An
     * IllegalStateException from the transaction is logged instead of thrown.
     */
    public void showDialog(FragmentManager manager, String tag) {
        try {
            FragmentTransaction ft = manager.beginTransaction();
            ft.add(0, this, tag);
            ft.commitAllowingStateLoss();
        }catch (IllegalStateException ise){
            Log.d("ABSDIALOGFRAG","Exception", ise);
        }
    }

}
