/*
 * Holds the user info provider that the join feature receives as its Dependencies.
 */
package net.evvotec.anymeeting.join.api

import net.evvotec.anymeeting.common.di.Dependencies
import net.evvotec.anymeeting.meeting.api.IUserInfoProvider

open class JoinDependencies(val userInfoProvider: IUserInfoProvider) : Dependencies
