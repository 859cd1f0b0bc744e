package io.privonor.wave

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment

class TcfPartnerDataCategoriesDialog(
    private val dataCategories: Map<String, DataCategory>,
) : DialogFragment() {

    private lateinit var binding: DialogTcfPartnerDataCategoriesBinding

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
        // Kept for onViewCreated; it is set only once onCreateView has run, and reading it earlier
        // throws.
        binding = this
    }.root

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        WaveLogger.logInfo("TCFPartnerDataCategoriesDialog#onViewCreated: new view")

        // Entries are ordered by DataCategoryComparator before becoming items; the map keys are
        // dropped and only title and description are shown.
        adapter.submitList(
            dataCategories.toList().sortedWith(DataCategoryComparator()).map {
                DataCategoryItem(
                    title = it.second.title,
                    description = it.second.description,
                )
            },
        )
        // The adapter is lazy and held by the dialog, so a recreated view reuses the same adapter
        // instance.
        binding.dataCategoryList.adapter = adapter
    }
}
