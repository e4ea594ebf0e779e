/*
 * Lists the saved temperature records in a RecyclerView. It reads all records from
 * Session.savedListParser when the view is created and hands them to a TempLogAdapter. A reversed
 * linear layout places the last record in the list at the top.
 */
package dev.brivivia.hanrivtemp.ui.templog.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import dev.brivivia.hanrivtemp.Session
import dev.brivivia.hanrivtemp.databinding.FragmentTempListBinding
import dev.brivivia.hanrivtemp.ui.templog.adapter.TempLogAdapter

class TempListFragment: Fragment() {

    private var _binding: FragmentTempListBinding? = null
    private val binding get() = _binding!!

    private lateinit var recyclerAdapter: TempLogAdapter

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = FragmentTempListBinding.inflate(inflater, container, false)

        recyclerAdapter = TempLogAdapter(requireActivity()).apply {
            mDataset = Session.savedListParser.getAllData()
            // The dataset field is assigned directly, so the adapter is told that the whole range
            // 0 until size was inserted.
            notifyItemRangeInserted(0, mDataset.size)
        }
        val layoutManager = LinearLayoutManager(context).apply {
            // With reverseLayout on, position 0 is drawn at the bottom and later positions go up.
            reverseLayout = true
            stackFromEnd = true
        }

        binding.templist.apply {
            setHasFixedSize(true)
            this.layoutManager = layoutManager
            adapter = recyclerAdapter
        }

        return binding.root
    }
}
