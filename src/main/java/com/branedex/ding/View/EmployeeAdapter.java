/*
 * Renders employee attendance rows in a RecyclerView from a list of EmplyeeModel entries, using a
 * single row kind. onCreateViewHolder and onBindViewHolder delegate to createEmployeeHolder and
 * bindEmployee. Binding picks a status line from the employee's last action and status, and it
 * dims absent rows. It also loads a remote profile photo through the application's image loader,
 * showing a placeholder on failure, and colours the photo border by whether the last action was an
 * entry.
 */
package com.branedex.ding.View;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mikhaellopez.circularimageview.CircularImageView;
import com.branedex.ding.DingApplication;
import com.branedex.ding.Model.EmplyeeModel;
import com.branedex.ding.R;
import com.branedex.ding.constants.AppConstants;
import com.branedex.ding.util.AppHelper;

import java.util.List;

public class EmployeeAdapter extends RecyclerView.Adapter {
    private List<EmplyeeModel> employees;
    private Context context;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup viewGroup, final int viewType) {
        return createEmployeeHolder(viewGroup, viewType);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        // The cast holds because createEmployeeHolder supplies every holder for this adapter.
        bindEmployee((EmployeeViewHolder) holder, position);
    }

    public EmployeeAdapter(List<EmplyeeModel> employees, Context context) {
        this.employees = employees;
        this.context = context;
    }

    public EmployeeViewHolder createEmployeeHolder(final ViewGroup viewGroup, final int viewType) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.employee_list_item, viewGroup, false);
        AppHelper.applyTypefaceRecursive(view);
        return new EmployeeViewHolder(view);
    }

    public void bindEmployee(EmployeeViewHolder holder, int position) {
        final EmplyeeModel tmp = employees.get(position);
        holder.nameText.setText(tmp.getFirst_name() + " " + tmp.getLast_name());
        // The default text is the exit label plus the last action time. The branches below
        // overwrite it for the other cases, so a last action that is neither empty nor "in" keeps
        // this exit wording.
        holder.stateText.setText(DingApplication.getInstance().getAppContext().getResources().getString(R.string.exit_title) + " " + tmp.getLast_action_time());
        // Alpha is reset on every bind because a recycled holder may still carry the 0.4 dimming
        // from an absent employee.
        holder.itemView.setAlpha(1);

        // With no last action, the status decides the text. getStatus() is called without a null
        // check, so a status is required here, and a status outside the three listed leaves the
        // exit default in place.
        if (tmp.getLast_action() == null || tmp.getLast_action().isEmpty()) {

            // These comparisons ignore case, so "Delay" and "DELAY" both match.
            if (tmp.getStatus().equalsIgnoreCase("delay")) {
                holder.stateText.setText(DingApplication.getInstance().getAppContext().getResources().getString(R.string.delay_title) + tmp.getExpected_time());
                holder.itemView.setAlpha(1);
            } else if (tmp.getStatus().equalsIgnoreCase("planned")) {
                // The wait_enter_title string is used as a format pattern, with the expected time
                // as its argument.
                String temp = String.format(DingApplication.getInstance().getAppContext().getResources().getString(R.string.wait_enter_title), tmp.getExpected_time());
                holder.stateText.setText(temp);
                holder.itemView.setAlpha(1);
            } else if (tmp.getStatus().equalsIgnoreCase("not_planned")) {
                holder.stateText.setText(DingApplication.getInstance().getAppContext().getResources().getString(R.string.absent_title));
                // Absent employees are shown at 40% opacity.
                holder.itemView.setAlpha((float) 0.4);
            }
        } else if (tmp.getLast_action().equalsIgnoreCase("in")) {
            holder.stateText.setText(DingApplication.getInstance().getAppContext().getResources().getString(R.string.enter_title) + " " + tmp.getLast_action_time());
            holder.itemView.setAlpha(1);
        }

        // The literal string "null" is treated like a missing key, as are null and empty.
        if (tmp.getTelegram_photo_key() != null && !tmp.getTelegram_photo_key().isEmpty() && !tmp.getTelegram_photo_key().equals("null")) {
            String token = DingApplication.getInstance().getToken();
            // The URL is the first API base from getApiUrl(0) followed by TELEGRAM_PHOTO_ITEM_URL
            // with the key filled in, loaded with the current token. On failure or cancellation
            // the placeholder user1 is shown. Start and completion need no handling because the
            // loader puts the bitmap into the view itself.
            DingApplication.getInstance().initImageLoader(token).displayImage(DingApplication.getInstance().getApiUrl(0) + String.format(AppConstants.TELEGRAM_PHOTO_ITEM_URL, tmp.getTelegram_photo_key()), holder.imageView, new com.nostra13.universalimageloader.core.listener.ImageLoadingListener() {
                @Override
                public void onLoadingFailed(String imageUri, View view, com.nostra13.universalimageloader.core.assist.FailReason failReason) {
                    holder.imageView.setImageResource(R.drawable.user1);
                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {
                    holder.imageView.setImageResource(R.drawable.user1);
                }

                @Override
                public void onLoadingStarted(String imageUri, View view) {

                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                }

            });
        } else {
            // Cancels any pending load still aimed at this recycled image view, so a photo for a
            // previous employee cannot arrive after the placeholder is set.
            DingApplication.getInstance().initImageLoader(DingApplication.getInstance().getToken()).cancelDisplayTask(holder.imageView);
            holder.imageView.setImageResource(R.drawable.user1);
        }

        // The border is colorPrimary only when the last action equals "in" ignoring case. "out",
        // any other value and null all use the exit border colour.
        if (tmp.getLast_action() != null)
            if (tmp.getLast_action().equalsIgnoreCase("in")) {
                holder.imageView.setBorderColor(context.getResources().getColor(R.color.colorPrimary));
            } else {
                holder.imageView.setBorderColor(context.getResources().getColor(R.color.image_border_exit));

            }
        else holder.imageView.setBorderColor(context.getResources().getColor(R.color.image_border_exit));
    }

    @Override
    public int getItemCount() {
        return employees.size();
    }


    /**
     * Keeps the row views found at creation for reuse across binds.
     */
    public class EmployeeViewHolder extends RecyclerView.ViewHolder {
        public TextView nameText, stateText;
        public CircularImageView imageView;
        /**
         * Holds the same root view that is passed to the superclass constructor.
         */
        public View itemView;

        public EmployeeViewHolder(View itemView) {
            super(itemView);
            nameText = itemView.findViewById(R.id.employee_name);
            stateText = itemView.findViewById(R.id.employee_state);
            imageView = itemView.findViewById(R.id.employee_image);
            this.itemView = itemView;
        }
    }
}
