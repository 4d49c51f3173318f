/*
 * Looks up each view of one check_layout row once by id: quantity, product name, expiry text, and
 * the remove, up and down buttons. AccountListAdapter can then bind them and attach click handlers
 * without searching the view tree again.
 */
package com.talralin.revotrack.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.talralin.revotrack.R;

public class AccountListViewHolder extends RecyclerView.ViewHolder {
    public TextView  quantity;
    public TextView  productName;
    public TextView  expires;
    public ImageView removeProduct, upQuantity, downQuantity;
    public AccountListViewHolder(View v) {
        super(v);
        quantity = v.findViewById(R.id.quantity);
        productName = v.findViewById(R.id.product_name);
        expires = v.findViewById(R.id.subscription_expires);
        removeProduct = v.findViewById(R.id.remove_from_cart);
        upQuantity = v.findViewById(R.id.up);
        downQuantity = v.findViewById(R.id.down);
    }
}
