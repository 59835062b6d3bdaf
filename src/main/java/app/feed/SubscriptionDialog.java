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

import b.i.a.r;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.pelnerex.trenzvd.R;
import com.pelnerex.trenzvd.activity.SplashActivity;

import app.adapter.SalesAdapter;
import app.ads.AppActivity;
import app.util.AdManager;

public class SubscriptionDialog extends b.i.a.c_2 {
    public int dialogType;
    public String message;
    public View dialogView;
    public float dialogWidth = 300;
    public float dialogHeight = 300;
    public AppActivity activity;
    public SalesAdapter salesAdapter;



    @Override
    public void d(Bundle savedInstanceState) {
    }

    @Override
    public void B() {
        // only marks the lifecycle call as handled
        H = true;
        Window ww;
        switch (dialogType){
            case 2:
                DisplayMetrics displayMetrics = new DisplayMetrics();
                activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
                int height = displayMetrics.heightPixels;
                int width = displayMetrics.widthPixels;
                ww = e0.getWindow();
                ww.setLayout(width - 20, (int)(height - activity.dpToPx(200)));
                ww.setGravity(Gravity.CENTER);
                break;
            case 3:

                ww = e0.getWindow();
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
                ww = e0.getWindow();
                ww.setLayout(widths - 20, heights /2);
                ww.setGravity(Gravity.CENTER);
                break;
            case 5:
            case 6:
                DisplayMetrics m = new DisplayMetrics();
                activity.getWindowManager().getDefaultDisplay().getMetrics(m);
                int h = m.heightPixels;
                int w = m.widthPixels;
                ww = e0.getWindow();
                ww.setLayout(w - 20, (int)(h /2.5f));
                ww.setGravity(Gravity.CENTER);
                break;
                default:
                    ww = e0.getWindow();
                    ww.setLayout((int)activity.dpToPx(dialogWidth),(int)activity.dpToPx(dialogHeight));
                    ww.setGravity(Gravity.CENTER);
        }
    }

    @Override
    public void C() {
        super.C();

        if(dialogType == 2){

            if(AdManager.getInstance().isAdsEnabled()){

                dialogView.findViewById(R.id.mesg).setVisibility(View.GONE);
                dialogView.findViewById(R.id.progress_bar).setVisibility(View.GONE);
                dialogView.findViewById(R.id.ad_view_native).setVisibility(View.VISIBLE);
                ((FrameLayout) dialogView.findViewById(R.id.ad_view_native)).removeAllViews();
                ((FrameLayout) dialogView.findViewById(R.id.ad_view_native)).addView(activity.getAdHolder());
                f(true);
            }else {
                try {
                    e0.dismiss();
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
                salesAdapter = new SalesAdapter((AppActivity) e(), this, AdManager.getInstance().skuDetails, salesOption);
                salesOption.setAdapter(salesAdapter);
                LinearLayoutManager linearLayoutManager = new LinearLayoutManager(e());
                salesOption.setLayoutManager(linearLayoutManager);
            }else {
                salesOption.setVisibility(View.GONE);
                dialogView.findViewById(R.id.already_subs).setVisibility(View.VISIBLE);
                Animatable a = (Animatable) ((ImageView) dialogView.findViewById(R.id.imageView)).getDrawable();
                a.start();
            }
        }
        else if(dialogType == 4){

            f(true);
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



        }
        else if(dialogType == 5){
            f(true);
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
            TextView msg_text = dialogView.findViewById(R.id.user_cancel_text);
            msg_text.setText(message);

        }
        else if(dialogType == 6){
            f(true);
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
                    activity.finishAffinity();
                    a(new Intent(activity,SplashActivity.class));
                }
            });
            ((TextView) dialogView.findViewById(R.id.user_cancel_text)).setText(message);

            TextView msg_title = dialogView.findViewById(R.id.user_cancel_title);
            msg_title.setText("Subscription Confirmation");

        }
    }
    public void dismissDialog(){
        try {
            e0.dismiss();
        }catch (Exception ignored){}
    }
    @Override
    public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        e0.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialogView  = e().getLayoutInflater().inflate(R.layout.dialog_fragment_layout, null);


        dialogType = h.getInt("dialogType");
        message = h.getString("mesg");
        activity = (AppActivity) e();

         ((TextView)dialogView.findViewById(R.id.mesg)).setText(message);
         f(false);
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, SubscriptionDialog.class.getName());
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, SubscriptionDialog.class.getName());
        bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "page");
        activity.analytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
        return dialogView;
    }

    @Override
    public void x() {
        super.x();

        activity.dismissLoading();
        try {
            e0.dismiss();
        }catch (Exception ignored){}
        if(dialogType == 2 && AdManager.getInstance().skuDetails != null && AdManager.getInstance().skuDetails.size() > 0) {
            SubscriptionDialog subscriptionDialog = (SubscriptionDialog) activity.showDialog(-1, 3, false, "Subscription");
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {

        super.onDismiss(dialog);
    }

    public void showDialog(b.i.a.j manager, String tag) {
        try {
            r ft = manager.a();
            ((b.i.a.a_2)ft).a(0, this, tag,1);
            ft.b();
        }catch (IllegalStateException ise){
            Log.d("ABSDIALOGFRAG","Exception", ise);
        }
    }

}
