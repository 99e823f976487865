/*
 * Shows one grammar topic as HTML in a WebView. The topic id arrives as a string argument under
 * "grammer_id". It is parsed to an int and used to read that topic's content from the npt table
 * through PhraseDatabaseManager. The manager is closed again in onDestroyView, which also sets the
 * action bar title back to the grammar list title.
 */
package codepro;

import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.syvemex.learnbrazilian.R;

public class GrammarDetailFragment extends Fragment {
    public PhraseDatabaseManager dbManager;

    public GrammarDetailFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_grammer_detail, container, false);
        WebView webView = (WebView) rootView.findViewById(R.id.webview);
        Bundle bundle = getArguments();
        if (bundle != null) {
            dbManager = new PhraseDatabaseManager(getActivity());
            // Integer.parseInt throws NumberFormatException if the argument is missing or is not a
            // whole number.
            String grammerId = bundle.getString("grammer_id");
            Cursor cursor = dbManager.getNptContent(Integer.parseInt(grammerId));
            if (cursor != null) {
                cursor.moveToFirst();
                // Column 0 is the only column the query selects; a null base URL loads the HTML
                // with no base for relative links.
                webView.loadDataWithBaseURL(null, cursor.getString(0), "text/html", "UTF-8", null);
                cursor.close();
            }
        }
        return rootView;
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (dbManager != null)
            dbManager.close();
        // Failures resetting the title are swallowed, for example when the host is not a
        // AppCompatActivity or has no action bar.
        try{
            ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(getString(R.string.item_nav_grammer));
        }catch (Exception ex){
            // ignored
        }
    }
}
