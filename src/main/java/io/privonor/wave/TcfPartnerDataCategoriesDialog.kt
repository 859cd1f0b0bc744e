/*
 * Shows a partner's TCF data categories as a sorted list in a dialog. The secondary constructor
 * packs each category into a nested Bundle under its map key, the dataCategories getter unpacks
 * them, and onViewCreated sorts them with DataCategoryComparator and submits title and description
 * items to a lazily created ItemAdapter.
 */
package io.privonor.wave

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.os.bundleOf
import androidx.fragment.app.DialogFragment

/** The categories are kept in the arguments, so the fragment manager can make the dialog again after a restore. */
class TcfPartnerDataCategoriesDialog() : DialogFragment() {

    constructor(dataCategories: Map<String, DataCategory>) : this() {
        arguments = bundleOf(*dataCategories.map { (key, category) ->
            key to bundleOf("id" to category.id, "name" to category.name, "description" to category.description)
        }.toTypedArray())
    }

    /**
     * Rebuilt from the arguments on every read. Each entry needs a bundle with "name" and
     * "description" strings, or the !! throws; a missing "id" reads as 0.
     */
    private val dataCategories: Map<String, DataCategory>
        get() = requireArguments().let { arguments ->
            arguments.keySet().associateWith { key ->
                arguments.getBundle(key)!!.run { DataCategory(getInt("id"), getString("name")!!, getString("description")!!) }
            }
        }

    private lateinit var binding: DialogTcfPartnerDataCategoriesBinding

    /**
     * Created on first use in onViewCreated and kept for the fragment's life.
     */
    private val adapter by lazy(::ItemAdapter)

    override fun getTheme(): Int = R.style.Theme_PrivonorWave_DialogTheme

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View = DialogTcfPartnerDataCategoriesBinding.inflate(
        inflater,
        container,
        false,
    ).apply {
        // Set here, so binding may only be touched from onViewCreated on; earlier access throws
        // because it is lateinit.
        binding = this
    }.root

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        WaveLogger.logInfo("TCFPartnerDataCategoriesDialog#onViewCreated: new view")

        adapter.submitList(
            dataCategories.toList().sortedWith(DataCategoryComparator()).map {
                DataCategoryItem(
                    title = it.second.title,
                    description = it.second.description,
                )
            },
        )
        // The list is submitted before the adapter is attached to the view.
        binding.dataCategoryList.adapter = adapter
    }
}
