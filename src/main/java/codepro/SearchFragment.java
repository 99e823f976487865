/*
 * Shows every phrase in a searchable list. onCreateView starts LoadPhrasesTask, which reads all
 * phrases off the UI thread into QuestionItem objects. onPostExecute then builds a PhraseAdapter
 * over them and applies the "search_word" argument as a filter, and later searches go through
 * filterList. The task and the adapter share the fragment's PhraseDatabaseManager, which is closed
 * either in onDestroyView or, if the task is still running, by the task's onCancelled.
 */
package codepro;

import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.syvemex.learnbrazilian.R;
import com.syvemex.learnbrazilian.utils.DecodeUtil;

import java.util.ArrayList;

public class SearchFragment extends Fragment {
    public RecyclerView recyclerView;
    public PhraseAdapter adapter;

    public LoadPhrasesTask searchTask;
    public PhraseDatabaseManager dbManager;
    public SearchFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_search, container, false);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.detail_recyclerview);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        dbManager = new PhraseDatabaseManager(getActivity());
        // searchTask lives on the fragment instance across view recreation, so a load started for
        // a previous view is cancelled before a new one starts.
        if (searchTask != null && searchTask.getStatus() != AsyncTask.Status.FINISHED) {
            searchTask.cancel(true);
        }
        searchTask = new LoadPhrasesTask();
        searchTask.execute();
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // A load still running keeps reading the database, so it closes the database itself in
        // onCancelled once it has stopped.
        if (dbManager != null && (searchTask == null || searchTask.getStatus() == AsyncTask.Status.FINISHED))
            dbManager.close();
        // cancel(true) also interrupts the background thread; because the task has not finished,
        // onCancelled runs after doInBackground returns, instead of onPostExecute.
        if (searchTask != null && searchTask.getStatus() != AsyncTask.Status.FINISHED) {
            searchTask.cancel(true);
        }
    }

    public void filterList(String filterWord) {
        String word = filterWord.toString();
        // Before the load finishes there is no adapter and the word is dropped; onPostExecute
        // reapplies the argument word once the adapter exists.
        if(adapter!=null)
        adapter.getFilter().filter(word);
    }

    public class LoadPhrasesTask extends AsyncTask<Void, Void, ArrayList<QuestionItem>> {

        @Override
        public ArrayList<QuestionItem> doInBackground(Void... voids) {
            Cursor cursor = dbManager.getPhrases();
            ArrayList<QuestionItem> phrases = new ArrayList<>();
            if (cursor != null && cursor.moveToFirst()){
                DecodeUtil decodeUtil = new DecodeUtil();
                do {
                    int phraseId = cursor.getInt(cursor.getColumnIndex("_id"));
                    String englishText = decodeUtil.decode(cursor.getString(cursor.getColumnIndex("english")));
                    String translationText = cursor.getString(cursor.getColumnIndex("trans_n_female"));
                    // The stored voice name gets a "_f" suffix, so "greet" becomes "greet_f", the
                    // name the adapter later plays.
                    String voiceName = cursor.getString(cursor.getColumnIndex("voice")) + "_f";
                    int favorite = cursor.getInt(cursor.getColumnIndex("favorite"));
                    QuestionItem phrase = new QuestionItem(englishText, voiceName, translationText, "", favorite, phraseId);
                    phrases.add(phrase);
                } while (cursor.moveToNext());
            }
            if (cursor != null) {
                cursor.close();
            }
            return phrases;
        }

        @Override
        public void onCancelled(ArrayList<QuestionItem> questionItems) {
            dbManager.close();
        }

        @Override
        public void onPostExecute(ArrayList<QuestionItem> questionItems) {
            super.onPostExecute(questionItems);
            // A new adapter is built for each load and shares dbManager, so favorite toggles write
            // through the manager that this fragment closes.
            adapter = new PhraseAdapter(questionItems, getActivity(), dbManager);
            recyclerView.setAdapter(adapter);
            // The search word typed before the list loaded is applied now.
            filterList(getArguments().getString("search_word"));
        }
    }
}
