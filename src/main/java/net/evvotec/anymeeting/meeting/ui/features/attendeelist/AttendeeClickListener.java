/*
 * One click listener class shared by two screens. Id 0 hands an attendee item click to the
 * attendee fragment, and any other id hands an emoji reaction click to its view holder. The three
 * stored objects are cast per branch, so their types must match the id.
 */
package net.evvotec.anymeeting.meeting.ui.features.attendeelist;

import android.view.View;

import app.attendee.list.AttendeeItem;
import conference.EmojiReaction;
import app.databinding.SwitchableLayoutBinding;
import app.emoji.EmojiViewHolder;

public final class AttendeeClickListener implements View.OnClickListener {

    public final int classId;
    public final Object target;
    public final Object firstArgument;
    public final Object secondArgument;

    public AttendeeClickListener(Object obj, Object obj2, Object obj3, int i) {
        super();
        this.classId = i;
        this.target = obj;
        this.firstArgument = obj2;
        this.secondArgument = obj3;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        switch (this.classId) {
            case 0:
                // The clicked view is passed on only in this branch; the reaction branch ignores
                // it.
                AttendeeFragment.onAttendeeItemClick((AttendeeFragment) this.target, (com.google.android.material.bottomsheet.d_2) this.firstArgument, (AttendeeItem) this.secondArgument, view);
                return;
            default:
                EmojiViewHolder.onReactionClick((EmojiViewHolder) this.target, (EmojiReaction) this.firstArgument, (SwitchableLayoutBinding) this.secondArgument);
                return;
        }
    }
}
