/*
 * Shows a list of ProductObject rows (quantity, name and expiry) and lets the user remove a row or
 * change its quantity in place. Each change edits the list passed to the constructor and then
 * calls onDataSetChanged on the hosting AccountListActivity. The context given to the constructor
 * must therefore be that activity, or the cast fails.
 */
package com.talralin.revotrack.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.talralin.revotrack.R;
import com.talralin.revotrack.entities.ProductObject;
import com.talralin.revotrack.views.AccountListActivity;

import java.util.List;

public class AccountListAdapter extends RecyclerView.Adapter<AccountListViewHolder>{
    private Context context;
    private List<ProductObject> mProductObject;

    public AccountListAdapter(Context context, List<ProductObject> mProductObject) {
        this.context = context;
        this.mProductObject = mProductObject;
    }

    @Override
    public AccountListViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.check_layout,parent,false);
        return new AccountListViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final AccountListViewHolder holder, final int position) {
        holder.quantity.setText(""+mProductObject.get(position).getQty());
        holder.productName.setText(mProductObject.get(position).getProductName());

        // Keeps only the first ten characters of the expiry string; if it is shorter, substring
        // throws and the full string is shown instead.
        try{
            holder.expires.setText(mProductObject.get(position).getExpires().substring(0,10));
        }catch (Exception e){
            holder.expires.setText(mProductObject.get(position).getExpires());
        }
        holder.removeProduct.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Removes by the position captured when this row was bound; the full refresh
                // rebinds every row, so the other listeners pick up shifted positions.
                mProductObject.remove(position);
                notifyDataSetChanged();
                ((AccountListActivity)context).onDataSetChanged();
            }
        });

        holder.upQuantity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int qty =  mProductObject.get(position).getQty() + 1;
                if(qty != 0){
                    mProductObject.get(position).setQty(qty);
                    holder.quantity.setText(""+qty);
                }

                ((AccountListActivity)context).onDataSetChanged();

            }
        });

        holder.downQuantity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A result of 0 is not stored, so a quantity of 1 stays at 1 when lowered. The
                // activity is still notified even when nothing changed.
                int qty =  mProductObject.get(position).getQty() - 1;
                if(qty != 0){
                    mProductObject.get(position).setQty(qty);
                    holder.quantity.setText(""+qty);
                }

                ((AccountListActivity)context).onDataSetChanged();

            }
        });
    }

    @Override
    public int getItemCount() {
        return mProductObject.size();
    }


}
