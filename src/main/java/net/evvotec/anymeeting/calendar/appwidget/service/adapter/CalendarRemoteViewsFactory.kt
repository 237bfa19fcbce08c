/*
 * Feeds rows to the calendar widget's list. onDataSetChanged loads a mixed list of MeetingItem and
 * DateItem entries from WidgetInteractor. getCount, getItemId and getViewAt then read that list by
 * position and turn each entry into its own row layout.
 */
package net.evvotec.anymeeting.calendar.appwidget.service.adapter

import android.content.Context
import android.content.Intent
import android.widget.RemoteViews
import android.widget.RemoteViewsService
import model.DateItem
import model.MeetingItem
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import domain.WidgetInteractor
import net.serverdata.newmeeting.R

class CalendarRemoteViewsFactory(
	private val context: Context,
	private val interactor: WidgetInteractor,
) : RemoteViewsService.RemoteViewsFactory {

	private var items: List<Any> = emptyList()

	private var scope: CoroutineScope? = null

	override fun onCreate() {
		scope = CoroutineScope(Dispatchers.Main)
	}

	/**
	 * The framework lets this method block, so runBlocking fills items before getCount and
	 * getViewAt read it. updateData is then launched on the main-thread scope and not awaited.
	 */
	override fun onDataSetChanged() {
		runBlocking {
			items = interactor.getMeetingsData()
		}
		scope?.launch {
			interactor.updateData()
		}
	}

	/**
	 * The field is cleared before cancelling, so a later onDataSetChanged finds no scope and skips
	 * the launch.
	 */
	override fun onDestroy() {
		scope?.let {
			scope = null
			it.cancel()
		}
	}

	override fun getLoadingView(): RemoteViews? {
		return null
	}

	/**
	 * Ids are the hashCode of the join URI or the date, so equal URIs give equal ids. Out-of-range
	 * positions and other types get 0.
	 */
	override fun getItemId(position: Int): Long {
		return when (val item = items.getOrNull(position)) {
			is MeetingItem -> item.joinUri.hashCode().toLong()
			is DateItem -> item.date.hashCode().toLong()
			else -> 0L
		}
	}

	override fun hasStableIds(): Boolean = true

	override fun getCount(): Int = items.size

	override fun getViewAt(position: Int): RemoteViews? {
		return when (val item = items.getOrNull(position)) {
			is MeetingItem -> {
				val view = RemoteViews(context.packageName, R.layout.widget_calendar_app_meeting_item)
				view.setTextViewText(R.id.title, item.title?.resolve(context))
				view.setTextViewText(R.id.time, item.time.resolve(context))
				view.setTextViewText(R.id.startButton, item.buttonLabel.resolve(context))
				view.setBoolean(R.id.startButton, "setEnabled", item.isButtonEnabled)

				val joinIntent = Intent().apply {
					data = item.joinUri
				}
				view.setOnClickFillInIntent(R.id.startButton, joinIntent)

				val detailsIntent = Intent().apply {
					data = item.detailsUri
				}
				view.setOnClickFillInIntent(R.id.content, detailsIntent)

				view
			}
			is DateItem -> {
				val view = RemoteViews(context.packageName, R.layout.widget_calendar_app_date_item)
				view.setTextViewText(R.id.date, item.date.resolve(context))
				view
			}
			else -> null
		}
	}

	/**
	 * Matches the two row layouts, one for meetings and one for dates.
	 */
	override fun getViewTypeCount(): Int = 2
}
