/*
 * Builds a debug settings screen in which a switch and a numeric field write straight into
 * DebugSettingsViewModel. Three clickable views open an environment chooser, a list of Firebase
 * Remote Config flags, or a share sheet for build info. Every click goes through
 * SettingsClickListener, whose action code picks the branch, and the environment choice comes back
 * through onItemSelected to the view model. When the view model's restartEvent emits true, the
 * fragment schedules MainActivity to start again and ends the process.
 */
package net.evvotec.anymeeting.ui.fragment

import android.annotation.SuppressLint
import android.app.AlarmManager
import android.app.AlertDialog
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.Switch
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.firebase.ktx.Firebase
import com.google.firebase.remoteconfig.ktx.remoteConfig
import net.serverdata.newmeeting.R
import net.evvotec.anymeeting.AppConfig
import net.evvotec.anymeeting.AppConfig.AppEnvironment
import net.evvotec.anymeeting.data.datasource.calls.CallsHelper
import net.evvotec.anymeeting.janus.util.DebugValueFormatter
import net.evvotec.anymeeting.ui.MainActivity
import net.evvotec.anymeeting.ui.util.extensions.ViewUtils
import net.evvotec.anymeeting.ui.util.extensions.appViewModels
import net.evvotec.anymeeting.ui.viewmodel.settings.DebugSettingsViewModel
import net.evvotec.anymeeting.ui.widgets.VideoStreamsSettingView
import net.evvotec.anymeeting.ui.widgets.dialogs.SingleChoiceDialogFragment
import okhttp3.internal.toLongOrDefault
import java.text.SimpleDateFormat
import java.util.Date
import kotlin.system.exitProcess

@SuppressLint("SetTextI18n")
class DebugSettingsFragment :
    BaseFragment(R.layout.fragment_settings_debug, showBackButton = true),
    SingleChoiceDialogFragment.SingleChoiceListener {

    companion object {
        /**
         * Sent to selectEnvironment when the dialog reports no item.
         */
        private const val DEFAULT_INDEX = -1
    }

    private val viewModel by appViewModels<DebugSettingsViewModel>()

    /**
     * No Locale is passed, so the device's default locale is used.
     */
    @SuppressLint("SimpleDateFormat")
    private val dateFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm")

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        viewModel.restartEvent.observe(viewLifecycleOwner, {
            // A null or false value does nothing. Once the fragment is detached its context is
            // null, which also skips the restart.
            if (it.data == true) {
                context?.apply {
                    ViewUtils.showToast(this, "Restarting app")

                    val mStartActivity = PendingIntent.getActivity(
                        this,
                        101,
                        Intent(this, MainActivity::class.java),
                        PendingIntent.FLAG_CANCEL_CURRENT
                    )
                    (getSystemService(Context.ALARM_SERVICE) as AlarmManager).set(
                        AlarmManager.RTC,
                        System.currentTimeMillis() + 100,
                        mStartActivity
                    )
                    // Ends the process at once. The alarm set above, 100 ms ahead on the wall
                    // clock, is what starts MainActivity again.
                    exitProcess(0)
                }
            }
        })

        requireView().findViewById<Switch>(R.id.useHardwareCodecs).apply {
            // isChecked is set before the listener is attached, so loading the stored value does
            // not write it back.
            isChecked = viewModel.useHardwareCodecs
            setOnCheckedChangeListener { _, isChecked ->
                viewModel.useHardwareCodecs = isChecked
            }
        }

        requireView().findViewById<VideoStreamsSettingView>(R.id.videoStreamsSettingView).apply {
            // The field starts with the stored factor, and valueListener then sends each new value
            // to the view model.
            findViewById<EditText>(R.id.multiplyVideoFactor).setText(
                viewModel.multiplyVideoFactor.toString()
            )
            valueListener = {
                viewModel.multiplyVideoFactor = it
            }
        }

        requireView().findViewById<LinearLayout>(R.id.environmentChooser).apply {
            visibility = View.VISIBLE
            setOnClickListener(SettingsClickListener(0, this@DebugSettingsFragment))
        }

        requireView().findViewById<TextView>(R.id.environmentChooserComment).apply {
            text = AppConfig.environment.displayName
        }

        requireView().findViewById<TextView>(R.id.debugFlags).apply {
            setOnClickListener(SettingsClickListener(1, this@DebugSettingsFragment))
        }

        requireView().findViewById<TextView>(R.id.buildInfo).apply {
            // The build text is fixed in the source. If the timestamp string fails to parse,
            // toLongOrDefault falls back to 0.
            text = """
                Branch: remotes/origin/master
                Revision: aec2df6fae63698b80e4aa11180f1f78e3c10fde
                Time: ${
                    dateFormat.format(Date("1623248158310".toLongOrDefault(0L)))
                }
            """.trimIndent()
            setOnClickListener(SettingsClickListener(2, this@DebugSettingsFragment))
        }
    }

    override fun onItemSelected(
        tag: String?,
        item: SingleChoiceDialogFragment.Item?,
    ) {
        // Only the tag the environment chooser was shown with is handled, and results from any
        // other dialog are ignored.
        when (tag) {
            "DIALOG_ENV_CHOOSER" -> {
                // Item ids are AppEnvironment ordinals, set where the chooser builds its items.
                viewModel.selectEnvironment(item?.id ?: DEFAULT_INDEX)
            }
        }
    }

    /**
     * Shared by the three clickable views: action 0 opens the environment chooser, 1 the flag list
     * and 2 the share sheet, and any other value does nothing.
     */
    class SettingsClickListener(
        private val action: Int,
        private val owner: DebugSettingsFragment,
    ) : View.OnClickListener {
        override fun onClick(view: View?) {
            when (action) {
                0 -> {
                    // Each environment becomes an item whose id is its ordinal, and the current
                    // one is preselected.
                    val items = AppEnvironment.values()
                        .map { SingleChoiceDialogFragment.Item(it.ordinal, it.displayName) }

                    SingleChoiceDialogFragment.newInstance(
                        R.string.debug_settings_env_config_chooser_title,
                        data = items,
                        selectedItem = AppConfig.environment.ordinal,
                        tag = "DIALOG_ENV_CHOOSER",
                        listener = owner,
                    ).show(owner.childFragmentManager, "DIALOG_ENV_CHOOSER")
                }
                1 -> {
                    // The flag list is a bare RecyclerView inside a plain AlertDialog, with no
                    // buttons.
                    val listView = RecyclerView(owner.requireContext())
                    listView.layoutManager = LinearLayoutManager(owner.requireContext())
                    listView.adapter = FlagsAdapter()
                    AlertDialog.Builder(owner.context)
                        .setTitle(R.string.debug_settings_flags_title)
                        .setView(listView)
                        .create()
                        .show()
                }
                2 -> {
                    // Skipped when the fragment has no context. The shared text is read back from
                    // the buildInfo view, with two leading newlines.
                    owner.context?.let {
                        CallsHelper.share(
                            it,
                            "Build report",
                            text = "\n\n${owner.requireView().findViewById<TextView>(R.id.buildInfo).text}",
                            chooserTitle = it.getString(R.string.share_chooser_title),
                        )
                    }
                }
            }
        }
    }

    class FlagsAdapter : RecyclerView.Adapter<FlagsAdapter.FlagViewHolder>() {
        /**
         * Keys are copied once when the adapter is created, so flags fetched later appear only
         * when the dialog is opened again.
         */
        private val flagKeys = Firebase.remoteConfig.all.keys.toTypedArray()

        override fun getItemCount() = flagKeys.size

        override fun onBindViewHolder(holder: FlagViewHolder, position: Int) {
            // getOrNull avoids an exception for an out-of-range position; the row then shows null.
            val flagKey = flagKeys.getOrNull(position)
            holder.textView.text = "$flagKey = ${DebugValueFormatter.format(flagKey)}"
            holder.textView.setOnClickListener(FlagClickListener(this, flagKey))
        }

        override fun onCreateViewHolder(
            parent: ViewGroup,
            viewType: Int,
        ): FlagViewHolder {
            val textView = LayoutInflater.from(parent.context)
                .inflate(android.R.layout.simple_list_item_1, parent, false) as TextView
            return FlagViewHolder(textView)
        }

        class FlagViewHolder(val textView: TextView) : RecyclerView.ViewHolder(textView)
    }
}
