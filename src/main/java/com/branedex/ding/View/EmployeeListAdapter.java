/*
 * Shows each employee in a recycled row with full name, a localized status label, a round avatar
 * and a dimmed look for deleted employees. A bind first resolves the status text, then starts or
 * cancels an image load through the loader returned by initImageLoader with the current token.
 * Last, the deleted flag overrides both the text and the transparency. Every visual property is
 * reset on each bind because rows are reused between employees.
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
import com.branedex.ding.Model.EmployeListModel;
import com.branedex.ding.R;
import com.branedex.ding.constants.AppConstants;
import com.branedex.ding.util.AppHelper;

import java.util.List;

public class EmployeeListAdapter extends RecyclerView.Adapter<EmployeeListAdapter.EmployeeViewHolder> {
    private List<EmployeListModel> employees;
    private Context context;

    public class EmployeeViewHolder extends RecyclerView.ViewHolder {
        public TextView nameText;
        public CircularImageView imageView;
        public TextView stateText;
        public View rootView;

        public EmployeeViewHolder(View view) {
            super(view);
            nameText = view.findViewById(R.id.employee_name);
            imageView = view.findViewById(R.id.employee_image);
            stateText = view.findViewById(R.id.employee_state);
            rootView = view;
        }
    }

    public EmployeeListAdapter(List<EmployeListModel> employees, Context context) {
        this.employees = employees;
        this.context = context;
    }

    @Override
    public EmployeeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.manage_employee_list_item, parent, false);
        AppHelper.applyTypefaceRecursive(view);
        return new EmployeeViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final EmployeeViewHolder holder, final int position) {
        final EmployeListModel employee = employees.get(position);
        holder.nameText.setText(employee.getFirst_name() + " " + employee.getLast_name());
        // Clears leftover text from a reused row before the status is matched.
        holder.stateText.setText("");


        // The status from getStatus is compared with equals, so a null status throws here.
        // Statuses that match none of the four constants end with an empty label.
        if (employee.getStatus().equals(AppConstants.INVITED_STATUS)) {
            holder.stateText.setText(context.getResources().getString(R.string.employee_status_invited_title2));
        } else if (employee.getStatus().equals(AppConstants.ACCEPTED_RESULT)) {
            holder.stateText.setText(context.getResources().getString(R.string.employee_status_accepted_title));
        } else if (employee.getStatus().equals(AppConstants.REJECTED_STATUS)) {
            holder.stateText.setText(context.getResources().getString(R.string.employee_status_rejected_title));
        } else if (employee.getStatus().equals(AppConstants.EMPLOYEE_ACTIVATED_STATUS)) {
            holder.stateText.setText(context.getResources().getString(R.string.employee_status_activated_title2));
        } else {
            holder.stateText.setText("");
        }

        // A photo key counts as missing when it is null, empty or the literal text "null". Only a
        // present key starts a network load.
        if (employee.getTelegram_photo_key() != null && !employee.getTelegram_photo_key().isEmpty() && !employee.getTelegram_photo_key().equals("null")) {
            // The request URL is getApiUrl(0) followed by TELEGRAM_PHOTO_ITEM_URL with the photo
            // key formatted into it.
            String token = DingApplication.getInstance().getToken();
            // Falls back to the default avatar when loading fails or is cancelled
            DingApplication.getInstance().initImageLoader(token).displayImage(DingApplication.getInstance().getApiUrl(0) + String.format(AppConstants.TELEGRAM_PHOTO_ITEM_URL, employee.getTelegram_photo_key()), holder.imageView, new com.nostra13.universalimageloader.core.listener.ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {
                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {
                    holder.imageView.setImageResource(R.drawable.user1);
                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {

                }

                @Override
                public void onLoadingFailed(String s, View view, com.nostra13.universalimageloader.core.assist.FailReason failReason) {
                    holder.imageView.setImageResource(R.drawable.user1);

                }
            });
        } else {
            // Cancelling matters on a reused row: a load started for the previous employee could
            // finish later and replace the default avatar set on the next line.
            DingApplication.getInstance().initImageLoader(DingApplication.getInstance().getToken()).cancelDisplayTask(holder.imageView);
            holder.imageView.setImageResource(R.drawable.user1);
        }

        // A deleted employee loses any status text set above. Otherwise alpha goes back to 1.0,
        // because reused rows keep the alpha of the employee they last showed.
        if (employee.is_deleted()) {
            holder.stateText.setText("");
            holder.rootView.setAlpha(0.4f);
        } else {
            holder.rootView.setAlpha(1.0f);
        }
    }

    @Override
    public int getItemCount() {
        return employees.size();
    }

}
