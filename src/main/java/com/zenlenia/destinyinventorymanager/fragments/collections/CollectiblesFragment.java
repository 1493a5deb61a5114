/*
 * Shows the contents of one collections presentation node, looked up by a hash from the fragment
 * arguments in DataStorage's child presentation node map. A node with collectibles has its
 * invisible ones removed and the rest shown in a two-column grid. A node without collectibles but
 * with child nodes shows those nodes in a vertical list. A node with neither shows a "NO DATA
 * DISCOVERED" message in place of the list. Each of the two list setters also falls back to that
 * message when its list is empty.
 */
package com.zenlenia.destinyinventorymanager.fragments.collections;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zenlenia.destinyinventorymanager.R;
import com.zenlenia.destinyinventorymanager.dataModels.CollectibleFullDefinition;
import com.zenlenia.destinyinventorymanager.dataModels.PresentationNodeFullDefinition;
import com.zenlenia.destinyinventorymanager.misc.CommonFunctions;
import com.zenlenia.destinyinventorymanager.recyclerViewAdapters.collections.CollectiblesRecyclerAdapter;
import com.zenlenia.destinyinventorymanager.recyclerViewAdapters.collections.GroupedCollectiblesRecyclerAdapter;
import com.zenlenia.destinyinventorymanager.singleton.DataStorage;

import java.util.ArrayList;
import java.util.Iterator;

public class CollectiblesFragment extends Fragment {
    private final CommonFunctions mCommonFunctions = new CommonFunctions();

    /**
     * Fragments need a public no-argument constructor so the framework can recreate them; the hash
     * arrives through the arguments instead.
     */
    public CollectiblesFragment() { }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_collections, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Nothing is built when the singleton is gone, leaving the bare inflated layout.
        if (!mCommonFunctions.isSingletonDestroyed()) {
            Bundle bundle = getArguments();
            // getLong returns 0 when the key is absent.
            long presentationNodeHash = bundle.getLong("presentation_node_hash");
            decideOnLayout(view, presentationNodeHash);
        }
    }

    private void decideOnLayout(View view, long presentationNodeHash) {
        PresentationNodeFullDefinition presentationNodeDefinition = (PresentationNodeFullDefinition) DataStorage.getInstance().getChildPresentationNodesMap().get(presentationNodeHash);
        ArrayList<CollectibleFullDefinition> collectibleDefinitions = presentationNodeDefinition.getCollectiblesList();

        // The branch is chosen by the size before invisible items are filtered. A node with three
        // collectibles that are all invisible therefore takes this branch, ends up with zero items
        // and shows the no-data message instead of any child nodes.
        if (collectibleDefinitions.size() > 0) {
            // Removes entries in place from the list it is given, before the adapter receives it.
            deleteInvisibleItems(collectibleDefinitions);
            setCollectiblesRecyclerAdapter(view, collectibleDefinitions);
        } else {
            ArrayList<PresentationNodeFullDefinition> presentationNodesList = presentationNodeDefinition.getChildPresentationNodesList();
            if (presentationNodesList.size() > 0) {
                setChildPresentationNodesRecyclerAdapter(view, presentationNodesList);
            } else {
                RecyclerView collectibleRecyclerView = view.findViewById(R.id.recycler_view_collectibles);
                TextView noDataTextView = view.findViewById(R.id.text_view_collectibles_no_data);

                noDataTextView.setTypeface(mCommonFunctions.getRegularFont(getContext()));
                noDataTextView.setText("NO DATA DISCOVERED");

                collectibleRecyclerView.setVisibility(View.GONE);
                noDataTextView.setVisibility(View.VISIBLE);
            }
        }
    }

    private void deleteInvisibleItems(ArrayList<CollectibleFullDefinition> collectibleDefinitions) {
        // Removing through the iterator keeps the traversal valid, whereas removing from the list
        // inside a for-each loop would throw ConcurrentModificationException.
        Iterator<CollectibleFullDefinition> iterator = collectibleDefinitions.iterator();
        while (iterator.hasNext()) {
            CollectibleFullDefinition collectibleDefinition = iterator.next();
            if (collectibleDefinition.getCollectibleStateInfo().isInvisible()) {
                iterator.remove();
            }
        }
    }

    private void setCollectiblesRecyclerAdapter(View view, ArrayList<CollectibleFullDefinition> collectibleDefinitions) {
        RecyclerView collectibleRecyclerView = view.findViewById(R.id.recycler_view_collectibles);

        // This check is needed even though the caller saw a non-empty list, because filtering out
        // invisible items can empty it.
        if (collectibleDefinitions.size() > 0) {
            collectibleRecyclerView.setLayoutManager(new GridLayoutManager(getContext(), 2));
            CollectiblesRecyclerAdapter adapter = new CollectiblesRecyclerAdapter(getContext(), collectibleDefinitions, 0);
            collectibleRecyclerView.setAdapter(adapter);
        } else {
            TextView noDataTextView = view.findViewById(R.id.text_view_collectibles_no_data);

            noDataTextView.setTypeface(mCommonFunctions.getRegularFont(getContext()));
            noDataTextView.setText("NO DATA DISCOVERED");

            collectibleRecyclerView.setVisibility(View.GONE);
            noDataTextView.setVisibility(View.VISIBLE);
        }
    }

    private void setChildPresentationNodesRecyclerAdapter(View view, ArrayList<PresentationNodeFullDefinition> presentationNodeList) {
        RecyclerView collectibleRecyclerView = view.findViewById(R.id.recycler_view_collectibles);

        if (presentationNodeList.size() > 0) {
            // A vertical, non-reversed list, one row per child node, unlike the two-column grid
            // used for collectibles.
            collectibleRecyclerView.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));
            GroupedCollectiblesRecyclerAdapter adapter = new GroupedCollectiblesRecyclerAdapter(getContext(), presentationNodeList);
            collectibleRecyclerView.setAdapter(adapter);
        } else {
            TextView noDataTextView = view.findViewById(R.id.text_view_collectibles_no_data);

            noDataTextView.setTypeface(mCommonFunctions.getRegularFont(getContext()));
            noDataTextView.setText("NO DATA DISCOVERED");

            collectibleRecyclerView.setVisibility(View.GONE);
            noDataTextView.setVisibility(View.VISIBLE);
        }
    }
}
