/*
 * Shows a list of ItemListado objects as cards in a RecyclerView, each with a title, a subtitle
 * and an image. onCreateViewHolder inflates the card layout, and the ViewHolder caches its views
 * and the subtitle's default colours. onBindViewHolder then fills a possibly recycled holder from
 * the item at that position, turns near expiry dates red and swaps the drawable for a circular
 * photo loaded by Glide when the item's params carry one. setItems changes the list passed to the
 * constructor in place, and each click goes to the listener with the item the holder last bound.
 */
package edu.garvenex.aplicmult.tfm.medicamentario.android.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.BitmapImageViewTarget;

import edu.garvenex.aplicmult.tfm.medicamentario.android.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class ListadoAdapter extends RecyclerView.Adapter<ListadoAdapter.ViewHolder> {

    /**
     * setItems empties and refills this list, so the list given to the constructor must support
     * clear and addAll, and it changes under the caller.
     */
    private final List<ItemListado> mItems;
    /**
     * May be null; clicks are then ignored.
     */
    private final RecyclerItemClickListener mListener;

    public ListadoAdapter(List<ItemListado> items, RecyclerItemClickListener clickListener) {
        mItems = items;
        mListener = clickListener;
    }

    @Override
    @NonNull
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the card itself; parent is passed only
        // so the layout's parameters are resolved.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.cardview_list_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, int position) {
        final ItemListado item = mItems.get(position);
        String sFecha = item.getSubtitulo();
        boolean hayAviso = false;
        // A subtitle read as dd/MM/yyyy turns red when it falls on or before the moment seven days
        // after now: already expired or expiring within the week. The cutoff keeps the current time
        // of day while parsed dates sit at midnight, so if today is the 10th the 17th is flagged
        // and the 18th is not.
        if(sFecha != null && !sFecha.isEmpty()) {
            SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
            try {
                Calendar fecha = Calendar.getInstance();
                fecha.add(Calendar.DATE, 7);
                Date fechaAviso = fecha.getTime();
                // Inventory descriptions also reach this point; text that does not start with a
                // dd/MM/yyyy date throws ParseException, which is swallowed and leaves the text
                // uncoloured.
                Date fechaCad = sdf.parse(sFecha);
                if (fechaCad != null) {
                    if (fechaCad.before(fechaAviso) ||  fechaCad.equals(fechaAviso)) { // Aviso por caducidad
                        hayAviso = true;
                    }
                }
            } catch (ParseException e) { }
        } else {
            sFecha = "";
        }

        holder.mTitleView.setText(item.getTitulo());
        holder.mSubtitleView.setText(sFecha);
        if(hayAviso) {
            holder.mSubtitleView.setTextColor(Color.RED);
        } else {
            // A recycled holder may still show the red of an earlier item.
            holder.mSubtitleView.setTextColor(holder.mSubtitleColors);
        }
        // Cancels a photo still loading for the item this holder showed before.
        Glide.clear(holder.mImageView);
        // Reset on every bind so a recycled holder drops the previous item's image; items without
        // a photo keep this drawable.
        holder.mImageView.setImageResource(item.getImagen());
        Map<String, Object> paramsItem = item.getParams();
        if(paramsItem != null && !paramsItem.isEmpty()) {
            // Only medicine cards have params; a null fotografia entry leaves the drawable in
            // place.
            String urlFoto = (String) paramsItem.get("fotografia");
            if(urlFoto != null) {
                final Context context = holder.mImageView.getContext();
                Glide.with(context).load(urlFoto).asBitmap().into(new BitmapImageViewTarget(holder.mImageView) {
                    @Override
                    protected void setResource(Bitmap resource) {
                        // Wrapping the decoded bitmap in a RoundedBitmapDrawable set to circular
                        // crops the photo to a round image instead of a square one.
                        RoundedBitmapDrawable circularBitmapDrawable =
                                RoundedBitmapDrawableFactory.create(context.getResources(), resource);
                        circularBitmapDrawable.setCircular(true);
                        holder.mImageView.setImageDrawable(circularBitmapDrawable);
                    }
                });
            }
        }
        // The click listener reads holder.mItem at click time, so it reports whatever item the
        // holder is bound to when tapped.
        holder.mItem = item;
        holder.mView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != mListener) {
                    mListener.onItemClick(holder.mItem);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    /**
     * Copies into the existing list rather than replacing it, since mItems is final; a null
     * argument just clears it. notifyDataSetChanged then rebinds every visible card.
     */
    public void setItems(List<ItemListado> items) {
        mItems.clear();
        if(items != null) {
            mItems.addAll(items);
        }
        this.notifyDataSetChanged();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        public final View mView;
        public final TextView mTitleView;
        public final TextView mSubtitleView;
        /**
         * Captured once at construction, before any bind can set red, so it keeps the layout's own
         * colours for restoring.
         */
        public final ColorStateList mSubtitleColors;
        public final ImageView mImageView;
        public ItemListado mItem;

        public ViewHolder(View view) {
            super(view);
            mView = view;
            mImageView = (ImageView) view.findViewById(R.id.cardImageView);
            mTitleView = (TextView) view.findViewById(R.id.cardTextView1);
            mSubtitleView = (TextView) view.findViewById(R.id.cardTextView2);
            mSubtitleColors = mSubtitleView.getTextColors();
        }
    }
}
