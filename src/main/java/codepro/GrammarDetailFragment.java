package codepro;

import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;

import com.syvemex.learnbrazilian.R;

/**
 * Shows one grammar entry, selected by the "grammer_id" argument.
 */
public class GrammarDetailFragment extends Fragment {
    public PhraseDatabaseManager dbManager;

    public GrammarDetailFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_grammer_detail, container, false);
        WebView webView = (WebView) rootView.findViewById(R.id.webview);
        Bundle bundle = r();
        if (bundle != null) {
            dbManager = new PhraseDatabaseManager(m());
            String grammerId = bundle.getString("grammer_id");
            String grammerTitle = bundle.getString("grammer_title");
            // "grammer_id" must be a numeric string. parseInt throws on null or non-digits.
            Cursor cursor = dbManager.getNptContent(Integer.parseInt(grammerId));
            if (cursor != null) {
                cursor.moveToFirst();
            }
        }
        return rootView;
    }


    @Override
    public void U() {
        super.U();
        // dbManager exists only when arguments were present, hence the null check.
        if (dbManager != null)
            dbManager.close();
        // Failures resetting the title are swallowed, for example when the host is not a
        // BaseActivity or has no action bar.
        try{
            ((BaseActivity) m()).getSupportActionBar().setTitle(a(R.string.item_nav_grammer));
        }catch (Exception ex){
            // ignored
        }
    }
}
