/*
 * Shows a titled list dialog in which the user picks one Item. The items, title, subtitle, tag and
 * selected id travel in the arguments from newInstance. The listener is set directly on the
 * instance. A RecyclerView adapter binds each Item and marks it checked when its id matches the
 * selected id. A click reports the fragment tag and the item to the listener, then dismisses the
 * dialog.
 */
package net.evvotec.anymeeting.common.ui.dialog

import android.app.Dialog
import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.annotation.StringRes
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import net.evvotec.anymeeting.common.R
import net.evvotec.anymeeting.common.databinding.DialogListItemBinding

class SingleChoiceDialogFragment : DialogFragment() {
    /**
     * Set by newInstance. When it is null, a click only dismisses the dialog.
     */
    var resultListener: Listener? = null

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // When no selected id was stored, -1 is used, so no row is checked unless an item's id is
        // -1.
        val defaultValue = -1
        val selectedItem = arguments?.getInt(ARG_SELECTED_ITEM, defaultValue)

        // The items array must be present in the arguments, or the non-null assertion throws.
        @Suppress("UNCHECKED_CAST")
        val values =
            arguments?.getParcelableArray(ARG_ITEMS)!!.map { it as Item }.toTypedArray()

        val builder = MaterialAlertDialogBuilder(requireContext(), R.style.AppDialogBase)
        // A title or subtitle of 0 means none was given, so that builder call is skipped.
        invokeIfNotZero(arguments?.getInt(ARG_TITLE) ?: 0, { builder.setTitle(it) })
        invokeIfNotZero(arguments?.getInt(ARG_SUBTITLE) ?: 0, { builder.setMessage(it) })

        fun initializeRecyclerView(rv: RecyclerView) {
            rv.adapter = SingleChoiceAdapter(values, selectedItem)
        }

        // The layout is inflated with the builder's context, so it uses the dialog's theme.
        LayoutInflater.from(builder.context)
            .inflate(R.layout.dialog_list, view as? ViewGroup, false).apply {
                initializeRecyclerView(findViewById<RecyclerView>(R.id.list)!!)
                builder.setView(this)
            }
        return builder.create()
    }

    private fun invokeIfNotZero(value: Int, block: (Int) -> Unit) {
        if (value != 0) {
            block(value)
        }
    }

    /**
     * The checked state is matched by item id, not by position. With ids 5 and 9 and checked 9,
     * only the second row shows as checked.
     */
    private inner class SingleChoiceAdapter(val items: Array<Item>, val checked: Int?) :
        RecyclerView.Adapter<SingleChoiceViewHolder>() {

        override fun onBindViewHolder(holder: SingleChoiceViewHolder, position: Int) {
            val item = items.getOrNull(position)
            // The listener gets the fragment's tag, so one listener can tell several dialogs
            // apart.
            holder.bind(item, item?.id == checked) {
                resultListener?.onDialogItemSelected(tag, it)
                dismissAllowingStateLoss()
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            SingleChoiceViewHolder(
                DialogListItemBinding.inflate(
                    LayoutInflater.from(parent.context),
                    parent,
                    false
                )
            )

        override fun getItemCount() = items.size
    }

    /**
     * When no tag is passed, the tag stored by newInstance is used.
     */
    override fun show(manager: FragmentManager, tag: String?) {
        super.show(manager, tag ?: arguments?.getString(ARG_TAG))
    }

    interface Listener {
        fun onDialogItemSelected(tag: String?, item: Item?)
    }

    private class SingleChoiceViewHolder(private val binding: DialogListItemBinding) :
        RecyclerView.ViewHolder(binding.root) {

        /**
         * The click reports the item bound here; the dialog is dismissed by the adapter's
         * callback.
         */
        fun bind(item: Item?, checked: Boolean, onClick: (item: Item?) -> Unit) {
            binding.text.apply {
                text = item?.title
                isChecked = checked

                setOnClickListener {
                    onClick(item)
                }
            }
        }
    }

    /**
     * The fields are written as id then title, and the parcel constructor reads them back in that
     * same order. The title must not be null when it is read.
     */
    class Item(val id: Int, val title: String) : Parcelable {
        constructor(parcel: Parcel) : this(parcel.readInt(), parcel.readString()!!)

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeInt(id)
            parcel.writeString(title)
        }

        override fun describeContents() = 0

        companion object CREATOR : Parcelable.Creator<Item> {
            override fun createFromParcel(parcel: Parcel) = Item(parcel)
            override fun newArray(size: Int) = arrayOfNulls<Item>(size)
        }
    }

    companion object {
        private const val ARG_TAG = "arg_tag"
        private const val ARG_TITLE = "arg_title"
        private const val ARG_SUBTITLE = "arg_subtitle"
        private const val ARG_ITEMS = "arg_items"
        private const val ARG_SELECTED_ITEM = "arg_selected_item"

        /**
         * A null selectedItem is left out of the bundle, so onCreateDialog reads -1. A null
         * subtitle is stored as 0 and is not shown.
         */
        @JvmStatic
        fun newInstance(
            @StringRes title: Int,
            @StringRes subtitle: Int? = 0,
            items: Collection<Item>,
            selectedItem: Int?,
            tag: String,
            listener: Listener
        ): SingleChoiceDialogFragment {
            return SingleChoiceDialogFragment().apply {
                resultListener = listener
                arguments = Bundle().apply {
                    putInt(ARG_TITLE, title)
                    putInt(ARG_SUBTITLE, subtitle ?: 0)
                    putString(ARG_TAG, tag)
                    putParcelableArray(ARG_ITEMS, items.toTypedArray())
                    if (selectedItem != null) {
                        putInt(ARG_SELECTED_ITEM, selectedItem)
                    }
                }
            }
        }
    }
}
