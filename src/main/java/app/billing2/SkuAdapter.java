/*
 * Lists SkuDetails as rows, each with a title, a description and a price button, and marks rows
 * the user has already bought. Each button carries its row position as its tag and gets a
 * BuyClickListener. That listener reads skuDetails and dialog back from this adapter, so
 * skuDetails must keep the order the rows were bound with. purchases is assigned from outside and
 * read only at bind time.
 */
package app.billing2;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelnerex.trenzvd.R;

import billing.Purchase;
import billing.SkuDetails;

import app.ads.AppActivity;
import app.feed.SubscriptionDialog;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SkuAdapter extends RecyclerView.Adapter {
    private final Map<String, Purchase> purchaseHashMap = new HashMap<>();
    public List<SkuDetails> skuDetails;
    public SubscriptionDialog dialog;
    public AppActivity activity;
    public List<Purchase> purchases;

    public SkuAdapter(AppActivity activity,
                      SubscriptionDialog dialog, List<SkuDetails> skuDetails, RecyclerView recyclerView) {
        this.skuDetails = skuDetails;
        this.activity = activity;
        this.dialog = dialog;


    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.sku_detail_layout, parent, false);
        return new SkuViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        SkuViewHolder skuViewHolder = ((SkuViewHolder) holder);

        SkuDetails skuDetail = skuDetails.get(position);
        skuViewHolder.titleView.setText(skuDetail.b.optString("title"));
        skuViewHolder.descriptionView.setText(skuDetail.b.optString("description"));
        // Button text is the currency code, a space, then the price: "USD" and "1.99" give "USD
        // 1.99".
        skuViewHolder.buyButton.setText(skuDetail.b.optString("price_currency_code") + " " + skuDetail.b.optString("price"));
        // Read back by BuyClickListener to pick the matching SkuDetails.
        skuViewHolder.buyButton.setTag(position);
        if (purchases != null && purchases.size() > 0) {
            for (final Purchase purchase : purchases) {
                // A purchase matches when purchase.c() equals skuDetail.a(). The first match shows
                // the title italic, struck through and dark grey, replaces the description,
                // disables the button, and ends the loop. Each non-matching purchase before it
                // sets the button enabled.
                if (purchase.c().equals(skuDetail.a())) {
                    skuViewHolder.titleView.setTypeface(
                            skuViewHolder.titleView.getTypeface(), Typeface.ITALIC);
                    skuViewHolder.titleView
                            .setPaintFlags(skuViewHolder.titleView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                    skuViewHolder.titleView.setTextColor(Color.DKGRAY);
                    skuViewHolder.descriptionView.setText("You have already subscribed to this item.");
                    skuViewHolder.buyButton.setTextColor(Color.BLACK);
                    skuViewHolder.buyButton.setEnabled(false);
                    break;
                } else {
                    skuViewHolder.buyButton.setEnabled(true);
                }
            }
        }

        // A new listener on each bind. It holds only the adapter and reads the position from the
        // button's tag.
        skuViewHolder.buyButton.setOnClickListener(new BuyClickListener(SkuAdapter.this));
    }

    @Override
    public int getItemCount() {
        return skuDetails.size();
    }//ending method getItemCount

    public class SkuViewHolder extends RecyclerView.ViewHolder {
        public TextView descriptionView;
        public Button buyButton;
        public TextView titleView;


        public SkuViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.sale_title);
            descriptionView = itemView.findViewById(R.id.sale_description);
            buyButton = itemView.findViewById(R.id.buy_button);
        }//ending constructor

    }//ending class

}//ending class
