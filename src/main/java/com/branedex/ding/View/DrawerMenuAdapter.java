/*
 * Feeds a RecyclerView drawer menu from a list of DrawerMenuModel entries, each shown as one of
 * three row kinds. getItemViewType turns each entry's flags into a type code, onCreateViewHolder
 * turns that code into an inflated layout and matching holder, and onBindViewHolder fills the
 * holder by checking its class. Plain menu rows get a title, an id tag and an icon. Advanced rows
 * are inflated but receive no data. Footer rows get click handlers on four buttons that open the
 * dialer or web links through the application context.
 */
package com.branedex.ding.View;

import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.recyclerview.widget.RecyclerView;

import com.branedex.ding.DingApplication;
import com.branedex.ding.Model.DrawerMenuModel;
import com.branedex.ding.R;
import com.branedex.ding.util.AppHelper;

import java.util.List;

public class DrawerMenuAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Held by reference and read on every count, type and bind call, so changes to this list must
     * be followed by the usual RecyclerView notify calls to keep the rows in step.
     */
    private List<DrawerMenuModel> items;


    public DrawerMenuAdapter(List<DrawerMenuModel> items) {
        this.items = items;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        View view;

        // The codes match getItemViewType: 1 is a plain item, 2 is the footer and 3 is the
        // advanced row.
        switch (viewType) {

            case 1:
                // Inflate menu item layout
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.manager_drawer_menu_item, parent, false);
                // Each inflated row goes through AppHelper.applyTypefaceRecursive before its
                // holder is built, so every row kind gets the same treatment before being wrapped.
                AppHelper.applyTypefaceRecursive(view);
                holder = new MenuItemViewHolder(view);
                break;

            case 2:
                // Inflate footer layout
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.drawer_footer_item, parent, false);
                AppHelper.applyTypefaceRecursive(view);
                holder = new FooterViewHolder(view);
                break;

            case 3:
                // Inflate advanced layout
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.drawer_menu_advanced, parent, false);
                AppHelper.applyTypefaceRecursive(view);
                holder = new AdvancedViewHolder(view);
                break;

            default:
                // Inflate defualt layout
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.manager_drawer_menu_item, parent, false);
                AppHelper.applyTypefaceRecursive(view);
                holder = new MenuItemViewHolder(view);
                break;
        }

        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The holder's class, not the entry's flags, picks the binding branch. Any holder that is
        // neither a menu item nor advanced is cast to FooterViewHolder.
        DrawerMenuModel item = items.get(position);
        if (holder instanceof MenuItemViewHolder) {
            MenuItemViewHolder menuHolder = (MenuItemViewHolder)holder;
            menuHolder.titleText.setText(item.getTitle());
            // The entry id is stored as the title view's tag, so code that holds only this
            // TextView can recover which entry it shows.
            menuHolder.titleText.setTag(item.getId());
            menuHolder.iconImage.setImageResource(item.getImageRes());
        } else if (!(holder instanceof AdvancedViewHolder)){
            FooterViewHolder menuHolder = (FooterViewHolder)holder;
            // Listeners are set again on each bind, replacing any that an earlier bind of this
            // recycled holder attached.
            menuHolder.supportButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // ACTION_DIAL only opens the dialer with the number filled in, and the user
                    // still places the call.
                    Intent intent = new Intent(Intent.ACTION_DIAL);
                    // The start goes through the application context, not an Activity, and Android
                    // requires FLAG_ACTIVITY_NEW_TASK in that case or startActivity throws.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.setData(Uri.parse("tel:02155500000"));
                    DingApplication.getInstance().getAppContext().startActivity(intent);

                }
            });
            menuHolder.siteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the URL from DingApplication.getWebsiteUrl() in whatever app handles
                    // ACTION_VIEW for it. The same NEW_TASK rule applies to this and the next two
                    // buttons.
                    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(DingApplication.getInstance().getWebsiteUrl()));
                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    DingApplication.getInstance().getAppContext().startActivity(i);
                }
            });
            menuHolder.telegramButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(DingApplication.getInstance().getTelegramUrl()));
                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    DingApplication.getInstance().getAppContext().startActivity(i);
                }
            });
            menuHolder.botButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // This button opens the address from getInstagramUrl().
                    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(DingApplication.getInstance().getInstagramUrl()));
                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    DingApplication.getInstance().getAppContext().startActivity(i);
                }
            });

        }

    }

    @Override
    public int getItemViewType(int position) {
        // The footer flag is tested first, so an entry marked both footer and advance becomes a
        // footer (2), and an entry with neither flag is a plain item (1). For example, isFooter
        // false and isAdvance true give 3.
        return items.get(position).isFooter()
                ? 2
                : items.get(position).isAdvance()
                ?3
                :1;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Looks up the title and icon views once per inflated row, so binding only sets their content.
     */
    public class MenuItemViewHolder extends RecyclerView.ViewHolder {
        public TextView titleText;
        public ImageView iconImage;

        public MenuItemViewHolder(View itemView) {
            super(itemView);
            titleText = itemView.findViewById(R.id.menu_text);
            iconImage = (ImageView) itemView.findViewById(R.id.memu_image);
        }
    }

    /**
     * Caches the four footer buttons for onBindViewHolder to attach their click actions.
     */
    public class FooterViewHolder extends RecyclerView.ViewHolder {
        public AppCompatButton supportButton;
        public AppCompatButton siteButton;
        public AppCompatButton telegramButton;
        public AppCompatButton botButton;

        public FooterViewHolder(View itemView) {
            super(itemView);
            supportButton = (AppCompatButton) itemView.findViewById(R.id.support_btn);
            siteButton = (AppCompatButton) itemView.findViewById(R.id.site_btn);
            telegramButton = (AppCompatButton) itemView.findViewById(R.id.telegram_btn);
            botButton = (AppCompatButton) itemView.findViewById(R.id.bot_btn);
        }
    }

    /**
     * Holds no views because the adapter binds nothing into the advanced row.
     */
    public class AdvancedViewHolder extends RecyclerView.ViewHolder {

        public AdvancedViewHolder(View itemView) {
            super(itemView);
        }
    }
}
