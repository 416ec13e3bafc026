/*
 * Binds a list of ItemDetails to card views in a RecyclerView for item selection and quantity
 * entry. onCreateViewHolder inflates card_layout into a CardViewHolder, which sets up rounded
 * clipping and three background drawables once per view. onBindViewHolder then fills in the name,
 * price and image and shows the quantity controls that match the unit type. It also colours the
 * card from ItemRegistry's sale lines and the model's selected flag, and attaches fresh click
 * listeners that carry this adapter, the holder and the position. Images come from the FIRMDOC
 * table through the shared ImageDbHelper.
 */
package app.handlers;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.RippleDrawable;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.callbacks.CallbackHandler;
import app.core.ImageDbHelper;
import app.core.ItemRegistry;
import app.ui.ViewActionListener;
import app.util.CollectionFilter;

import com.lanterex.mobile.BarposDatabase;
import com.lanterex.mobile.R;

import java.util.ArrayList;
import java.util.Locale;

public final class CardAdapter extends RecyclerView.Adapter {

    public final Context context;
    /**
     * Backs both getItemCount and onBindViewHolder, which indexes it by adapter position. The list
     * passed to the constructor is stored by reference.
     */
    public final ArrayList<ItemDetails> items;
    public String filterText;
    public final ImageDbHelper database;

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Each bind starts from the model at this position. Because holders are recycled, every
        // view state below is set on both branches, so nothing from an earlier item remains.
        ItemDetails model = this.items.get(position);

        CardAdapter adapter = this;
        CardViewHolder viewHolder = (CardViewHolder) holder;

        TextView titleView = viewHolder.titleText;
        String label = model.name;
        titleView.setText(label);

        // The Turkish locale uses a comma as the decimal separator, so a price of 12.5 shows as
        // "12,50".
        String priceLabel = String.format(new Locale("tr", "TR"), "%.2f", model.price);
        viewHolder.priceText.setText(priceLabel);

        String selector = "INFOTYP=20 AND DOCTYP=0 AND DOCNR=11 AND INFOREF=?";
        String[] selectionArgs = new String[]{String.valueOf(model.itemRef)};
        // Looks up the item's picture row in FIRMDOC, binding itemRef as a selection argument
        // rather than joining it into the query text.
        Bitmap imageDbInfo = this.database.queryBitmap("FIRMDOC", selector, selectionArgs);
        if (imageDbInfo != null) {
            ImageView indicator = viewHolder.cardImage;
            indicator.setImageBitmap(imageDbInfo);
        } else {
            // Clearing the bitmap when no image row exists stops a recycled card from showing the
            // previous item's picture.
            viewHolder.cardImage.setImageBitmap(null);
        }

        // Adjust UI elements
        if (model.unitType == 2) {
            // Unit type 2 shows the weighted entry button instead of the plus/minus group, and
            // every other type shows the group. Either way, the shown quantity resets to 1 on each
            // bind.
            viewHolder.weightedEntryButton.setVisibility(View.VISIBLE);
            viewHolder.proGroup.setVisibility(View.GONE);
            String weightedLabel = String.valueOf(1);
            viewHolder.weightedEntryButton.setText(weightedLabel);
        } else {
            viewHolder.weightedEntryButton.setVisibility(View.GONE);
            viewHolder.proGroup.setVisibility(View.VISIBLE);
            String amountLabel = String.valueOf(1);
            viewHolder.amountText.setText(amountLabel);
        }

        // Finds the first sale line in ItemRegistry.items that passes the CallbackHandler mode-3
        // test built with this model.
        SaleLine item = (SaleLine) CollectionFilter.findFirst(ItemRegistry.items, new CallbackHandler(3, model));
        GradientDrawable background = null;
        // Background priority works in three steps. A sale line with a non-zero amount gives the
        // green selected shape; otherwise the model's selected flag gives the light orange
        // highlight; otherwise the card gets the grey default. For example, a line whose amount is
        // 0.0 falls through to the flag check.
        if (item != null && item.amount.doubleValue() != 0.0D) {
            background = viewHolder.selectedBackground;
        } else if (model.selected) {
            background = viewHolder.highlightBackground;
        } else {
            background = viewHolder.defaultBackground;
        }

        viewHolder.cardContainer.setBackground(background);
        // Clears the item view's own colour so that only the rounded container background shows.
        viewHolder.itemView.setBackgroundColor(Color.TRANSPARENT);
        TextView titleText = viewHolder.titleText;
        titleText.setOnClickListener(new ViewActionListener(1, adapter));

        // add order click listeners
        Button addOrderButton = viewHolder.addOrderButton;
        // Listeners are rebuilt on each bind so that they capture the current position and holder,
        // not those of an item this view showed before.
        QuantityClickListener listener = new QuantityClickListener(adapter, position, viewHolder);  //event_order
        addOrderButton.setOnClickListener(listener);

        // increase amount click listener
        Button listener2 = viewHolder.increaseButton;
        CardAmountEntryClickListener listener3 = new CardAmountEntryClickListener(adapter, viewHolder, position, 0);  //event_increase_amount
        listener2.setOnClickListener(listener3);
        Button decreaseButton = viewHolder.decreaseButton;

        // decrease amount click listener
        QuantityClickListener listener4 = new QuantityClickListener(adapter, viewHolder, position, 1);  //event_decrease_amount
        decreaseButton.setOnClickListener(listener4);

        // weighted amount click listener
        Button weightedAmountButton = viewHolder.weightedEntryButton;
        CardAmountEntryClickListener listener5 = new CardAmountEntryClickListener(adapter, viewHolder, position, 1);  //event_weighted_amount
        weightedAmountButton.setOnClickListener(listener5);

        // add amount from dialog click listener
        TextView amountView = viewHolder.amountText;
        QuantityClickListener listener6 = new QuantityClickListener(adapter, viewHolder, position, 2);  //event_amount
        amountView.setOnClickListener(listener6);

        // item image click listener
        Bitmap bitmap = imageDbInfo;

        ImageView cardImage = viewHolder.cardImage;
        // Receives the same bitmap drawn on the card, which is null when no image row was found.
        MultiActionClickListener imageclk = new MultiActionClickListener(adapter, 3, bitmap);
        cardImage.setOnClickListener(imageclk);
    }

    public CardAdapter(Context context, ArrayList items) {
        this.items = items;
        this.context = context;
        BarposDatabase.getInstance(context);
        // The image helper is taken as a shared instance from the context and kept for every bind.
        this.database = ImageDbHelper.getInstance(context);
        this.filterText = "";
    }

    @Override
    public final int getItemCount() {
        return this.items.size();
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the returned view itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_layout, parent, false);
        return new CardViewHolder(view);
    }

    /**
     * Holds the views of one card plus its own drawables. Each holder builds separate drawable
     * objects, so changing one card's background never alters another card's.
     */
    public final class CardViewHolder extends RecyclerView.ViewHolder {
        public final ImageView cardImage;
        public final TextView titleText;
        public final Button increaseButton;
        public final Button decreaseButton;
        public final GradientDrawable selectedBackground;
        public final TextView amountText;
        public final GradientDrawable highlightBackground;
        public final Button addOrderButton;
        public final TextView priceText;
        public final Button weightedEntryButton;
        public final RelativeLayout cardContainer;
        public final GradientDrawable defaultBackground;
        public final LinearLayout proGroup;

        public CardViewHolder(View view) {
            super(view);
            // for CARD IMAGE
            this.titleText = (TextView) view.findViewById(R.id.idName);
            this.cardImage = (ImageView) view.findViewById(R.id.idCardImage);
            int sdkInt = Build.VERSION.SDK_INT;
            // Outline clipping exists from API 21 (Lollipop) onward, so on older devices the image
            // keeps square corners.
            if (sdkInt >= 21) {   //Build.VERSION_CODES.LOLLIPOP
                float density = view.getResources().getDisplayMetrics().density;
                // The radius is given in dp as 14 times the screen density, for example 28 pixels
                // at density 2.0.
                ViewOutlineProvider provider = new RoundedOutlineProvider(14.0F * density);
                this.cardImage.setOutlineProvider(provider);
                this.cardImage.setClipToOutline(true);
            }

            this.increaseButton = (Button) view.findViewById(R.id.idIncrease);
            this.decreaseButton = (Button) view.findViewById(R.id.idDecrease);
            this.amountText = (TextView) view.findViewById(R.id.idAmount);
            this.priceText = (TextView) view.findViewById(R.id.idCardPrice);
            this.weightedEntryButton = (Button) view.findViewById(R.id.idWeightedEntry);
            LinearLayout weightGroup = (LinearLayout) view.findViewById(R.id.idWeightGroup);
            this.proGroup = (LinearLayout) view.findViewById(R.id.idProGroup);
            this.cardContainer = (RelativeLayout) view.findViewById(R.id.idCardReativ);
            this.addOrderButton = (Button) view.findViewById(R.id.idAddOrder);
            // The add-order button gets a red shape with 24 dp corners. On API 21 and later this
            // shape is wrapped in a RippleDrawable so taps show a translucent white ripple; older
            // versions get the plain shape.
            GradientDrawable shape = new GradientDrawable();
            shape.setCornerRadius(24.0F * view.getResources().getDisplayMetrics().density);
            shape.setColor(Color.parseColor("#EF5350"));
            if (sdkInt >= 21) {
                int rippleColor = Color.parseColor("#33FFFFFF");
                RippleDrawable background = new RippleDrawable(ColorStateList.valueOf(rippleColor), shape, null);
                this.addOrderButton.setBackground(background);
            } else {
                this.addOrderButton.setBackground(shape);
            }
            float cornerRadius = 14.0F * view.getResources().getDisplayMetrics().density;
            this.defaultBackground = new GradientDrawable();
            // Shape 0 is GradientDrawable.RECTANGLE. The three card backgrounds differ only in
            // fill colour: grey default, light orange highlight and light green selected.
            this.defaultBackground.setShape(0);
            this.defaultBackground.setCornerRadius(cornerRadius);
            this.defaultBackground.setColor(Color.parseColor("#E0E0E0"));
            this.highlightBackground = new GradientDrawable();
            this.highlightBackground.setShape(0);
            this.highlightBackground.setCornerRadius(cornerRadius);
            this.highlightBackground.setColor(Color.parseColor("#FFF3E0"));
            this.selectedBackground = new GradientDrawable();
            this.selectedBackground.setShape(0);
            this.selectedBackground.setCornerRadius(cornerRadius);
            this.selectedBackground.setColor(Color.parseColor("#C8E6C9"));
        }
    }
}
