/*
 * Adapter that shows question and answer pairs in a list. It reads each row's array from the same
 * list that the base adapter holds, with the first string as the question and the second as the
 * answer.
 */
package jaldato.org.wallclaimerV2.util.ListViewAdapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import jaldato.org.wallclaimerV2.R;

import java.util.ArrayList;
import java.util.List;

public class FAQAdapter extends ArrayAdapter<String[]> {

    private List<String[]> FAQs = new ArrayList<>();

    private Context mContext;

    public FAQAdapter(Context context, int resource, List<String[]> objects) {
        super(context, resource, objects);
        mContext = context;
        FAQs = objects;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as it is, and its text views are looked up again on every bind
        // because no holder is stored.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.adapter_element_faq, parent, false);
        }
        // Each array needs at least two entries, or reading the answer throws.
        String[] faq = FAQs.get(position);
        String question = faq[0];
        String answer = faq[1];
        TextView textView_question = convertView.findViewById(R.id.textview_question);
        TextView textView_answer = convertView.findViewById(R.id.textview_answer);
        textView_question.setText(question);
        textView_answer.setText(answer);
        return convertView;
    }
}
