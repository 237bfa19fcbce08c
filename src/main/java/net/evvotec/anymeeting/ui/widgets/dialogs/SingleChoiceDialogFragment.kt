/*
 * Shows a list of id/title items in a RecyclerView inside an AlertDialog, checks the row whose id
 * matches the selected id, and reports a tapped item to a listener before dismissing.
 * Factory.create2 packs title, subtitle, tag, items and selection into the arguments bundle, and
 * onCreateDialog reads them back. The listener is held only in a field, not in the bundle. The
 * fragment's tag is passed to the listener with the item, so it tells callers which dialog
 * answered.
 */
package net.evvotec.anymeeting.ui.widgets.dialogs

import android.app.AlertDialog
import android.app.Dialog
import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.annotation.StringRes
import androidx.appcompat.widget.AppCompatCheckedTextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.RecyclerView
import net.serverdata.newmeeting.R

class SingleChoiceDialogFragment: DialogFragment() {

    companion object {

        private const val ARG_TITLE = "arg_title"
        private const val ARG_SUBTITLE = "arg_subtitle"
        private const val ARG_TAG = "arg_tag"
        private const val ARG_ITEMS = "arg_items"
        private const val ARG_SELECTED_ITEM = "arg_selected_item"

        val factory = Factory()
    }

    private var listener: SingleChoiceListener? = null

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // A null selection in create2 leaves this key out, so -1 is used and an item whose id is
        // -1 would show as checked.
        val selectedItem = arguments?.getInt(ARG_SELECTED_ITEM, -1)
        // The items come back as a Parcelable array and are cast one by one to Item, in the order
        // given to create2.
        val items = (arguments?.getParcelableArray(ARG_ITEMS) as Array<*>).map { it as Item }.toTypedArray()
        val builder = AlertDialog.Builder(activity, R.style.AlertDialogCustom)

        // A resource id of 0 means none, so takeIf skips the call; create2's default subtitle of 0
        // therefore shows no message.
        arguments?.getInt(ARG_TITLE)?.takeIf { it != 0 }?.let { builder.setTitle(it) }
        arguments?.getInt(ARG_SUBTITLE)?.takeIf { it != 0 }?.let { builder.setMessage(it) }

        val fragmentView = LayoutInflater.from(builder.context)
            .inflate(R.layout.dialog_list, view as? ViewGroup, false)

        val list = fragmentView.findViewById<RecyclerView>(R.id.list)
        list.adapter = ItemAdapter(items, selectedItem)
        builder.setView(fragmentView)

        return builder.create()
    }

    override fun show(manager: FragmentManager, tag: String?) {
        // An explicit tag wins; a null one falls back to the tag create2 stored, which the click
        // handler later reads through the fragment's tag.
        super.show(manager, tag ?: arguments?.getString(ARG_TAG))
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    class Factory {

        /**
         * A null or 0 subtitle is stored as 0 and hidden. A null selectedItem omits the key, which
         * onCreateDialog reads as -1.
         */
        fun create2(
            @StringRes title: Int,
            @StringRes subtitle: Int? = 0,
            items: Collection<Item>,
            selectedItem: Int?,
            tag: String,
            listener: SingleChoiceListener
        ): SingleChoiceDialogFragment {
            val dialog = SingleChoiceDialogFragment()
            dialog.listener = listener

            val args = Bundle()
            args.putInt(ARG_TITLE, title)
            args.putInt(ARG_SUBTITLE, subtitle ?: 0)
            args.putString(ARG_TAG, tag)
            args.putParcelableArray(ARG_ITEMS, items.toTypedArray())
            if (selectedItem != null)
                args.putInt(ARG_SELECTED_ITEM, selectedItem)

            dialog.arguments = args
            return dialog
        }

    }

    private inner class ItemAdapter(
        private val items: Array<Item>,
        private val selectedItem: Int?
    ): RecyclerView.Adapter<ItemViewHolder>() {

        override fun getItemCount() = items.size

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder {
            return ItemViewHolder(parent)
        }

        override fun onBindViewHolder(holder: ItemViewHolder, position: Int) {
            // Selection is matched by Item id, not by position: with ids 5 and 7 and selectedItem
            // 7, only the second row is checked.
            val item = items.getOrNull(position)
            val checked = item?.id == selectedItem
            // Passes the picked item to the listener and closes the dialog
            val clickListener: (Item?) -> Unit = { selected ->
                val dialogTag = tag
                if (selected != null && dialogTag != null)
                    listener?.onItemSelected(dialogTag, selected)
                dismiss()
            }

            // One text view holds the title, the check state and the click handler, and each bind
            // replaces all three.
            with(holder.itemView) {
                findViewById<AppCompatCheckedTextView>(R.id.text).text = item?.title
                findViewById<AppCompatCheckedTextView>(R.id.text).isChecked = checked
                findViewById<AppCompatCheckedTextView>(R.id.text)
                    .setOnClickListener { clickListener(item) }
            }
        }
    }

    private class ItemViewHolder(
        parent: ViewGroup
    ): RecyclerView.ViewHolder(
        LayoutInflater.from(parent.context).inflate(R.layout.dialog_list_item, parent, false)
    )

    /**
     * Receives the tag of the dialog that answered plus the chosen item.
     */
    interface SingleChoiceListener {

        fun onItemSelected(tag: String, item: Item)
    }

    class Item(
        val id: Int,
        val title: String
    ): Parcelable {

        companion object {
            /**
             * JvmField exposes CREATOR as a static field, which is where the Android Parcelable
             * mechanism looks for it.
             */
            @JvmField
            val CREATOR = ItemCreator()
        }

        /**
         * Writes id and then title; createFromParcel must read them back in this same order.
         */
        override fun writeToParcel(parcel: Parcel?, flags: Int) {
            parcel?.writeInt(id)
            parcel?.writeString(title)
        }

        override fun describeContents() = 0

        class ItemCreator: Parcelable.Creator<Item> {

            override fun createFromParcel(parcel: Parcel) = Item(
                parcel.readInt(),
                parcel.readString()!!
            )

            override fun newArray(size: Int): Array<Item?> = arrayOfNulls(size)
        }
    }
}
