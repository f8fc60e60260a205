/*
 * Lists the languages that LanguageManager provides and lets the user pick one. Each array entry
 * holds a display name at index 0 and a language code at index 1. Tapping a row stores that code,
 * asks LanguageManager to reload, and refreshes the list so the check mark moves to the chosen
 * row. The activity also registers with LanguageManager so it can rewrite its title text.
 */
package com.velronia.facebookvideodownloader;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.velronia.facebookvideodownloader.util.LanguageManager;

public class LanguageActivity extends Activity implements LanguageManager.ReloadLanguageListenter {

    private TextView titleView;

    private View back;

    private ListView listview;

    private LanguageAdaptar adaptar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_language);

        titleView = (TextView) findViewById(R.id.title);
        back = findViewById(R.id.back);
        listview = (ListView) findViewById(R.id.language_list);

        adaptar = new LanguageAdaptar();
        listview.setAdapter(adaptar);
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The row position indexes straight into the language array, so the list order
                // matches the array order.
                String[] arr = LanguageManager.getInstance().getLangaugeArr()[i];
                // The code at index 1 is what is stored, not the display name.
                LanguageManager.getInstance().setLanguage(arr[1]);
                LanguageManager.getInstance().reloadLanguage();
                // Redraws the rows so getView compares each code against the newly stored
                // language.
                adaptar.notifyDataSetChanged();
            }
        });

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // The key is the simple class name, "LanguageActivity".
        LanguageManager.getInstance().registReloadLanguageListener(getClass().getSimpleName(), this);
    }

    @Override
    public void onReloadLanguage() {
        titleView.setText(R.string.language);
    }

    private class LanguageAdaptar extends BaseAdapter {

        @Override
        public int getCount() {
            return LanguageManager.getInstance().getLangaugeArr().length;
        }

        /**
         * getItem returns null and getItemId returns 0; callers read the language array by
         * position instead.
         */
        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            ViewHolder holder = null;
            // A new row is inflated and its holder is tagged onto it only when there is no
            // recycled view; recycled rows reuse the tagged holder.
            if (view == null) {
                view = LayoutInflater.from(getApplicationContext()).inflate(R.layout.language_view, viewGroup, false);
                holder = new ViewHolder();
                holder.textView = (TextView) view.findViewById(R.id.language_text);
                holder.selectedImageView = (ImageView) view.findViewById(R.id.language_selected);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }

            String[] arr = LanguageManager.getInstance().getLangaugeArr()[i];
            holder.textView.setText(arr[0]);
            String language = LanguageManager.getInstance().getLanguage();
            // The rows whose code equals the current language show the check mark, and all other
            // rows hide it. getLanguage must return a non-null value here.
            if (language.equals(arr[1])) {
                holder.selectedImageView.setVisibility(View.VISIBLE);
            } else {
                holder.selectedImageView.setVisibility(View.INVISIBLE);
            }

            return view;
        }

        private class ViewHolder {
            TextView textView;
            ImageView selectedImageView;
        }
    }
}
