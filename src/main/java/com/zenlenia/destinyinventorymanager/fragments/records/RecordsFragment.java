/*
 * Shows the records of one presentation node as a vertical scrolling list. The node's hash comes
 * from the fragment arguments. Once the view exists, that hash is the key into the child
 * presentation node map of the DataStorage singleton, and the node's record list goes to a
 * RecordsRecyclerAdapter. When the singleton is reported destroyed, no adapter is set and the list
 * shows nothing.
 */
package com.zenlenia.destinyinventorymanager.fragments.records;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zenlenia.destinyinventorymanager.R;
import com.zenlenia.destinyinventorymanager.dataModels.RecordFullDefinition;
import com.zenlenia.destinyinventorymanager.misc.CommonFunctions;
import com.zenlenia.destinyinventorymanager.recyclerViewAdapters.triumphs.RecordsRecyclerAdapter;
import com.zenlenia.destinyinventorymanager.singleton.DataStorage;

import java.util.ArrayList;

public class RecordsFragment extends Fragment {

    /**
     * Used here only to ask whether the shared singleton data is still available before it is
     * read.
     */
    private final CommonFunctions mCommonFunctions = new CommonFunctions();

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_records, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if (!mCommonFunctions.isSingletonDestroyed()) {

            Bundle bundle = getArguments();
            DataStorage dataStorage = DataStorage.getInstance();
            // The key must match the one the caller used when it built the arguments bundle, or a
            // different node is looked up.
            long presentationNodeHash = bundle.getLong("presentation_node_hash");
            setRecordsRecyclerView(view, dataStorage.getChildPresentationNodesMap().get(presentationNodeHash).getRecordsList());
        }
    }

    /**
     * Each call installs a new vertical, non-reversed layout manager and a new adapter, so rows
     * appear in the same order as the records list passed in.
     */
    private void setRecordsRecyclerView(View view, ArrayList<RecordFullDefinition> records) {
        RecyclerView recordsRecyclerView = view.findViewById(R.id.recycler_view_records);

        recordsRecyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        RecordsRecyclerAdapter mRecordsRecyclerAdapter = new RecordsRecyclerAdapter(getContext(), records);
        recordsRecyclerView.setAdapter(mRecordsRecyclerAdapter);
    }
}
