/*
 * Keeps a shared stack of live activities so screens can be finished singly, by class, all but
 * one, or all at once, and so the process can be ended. get() returns a lazily created singleton.
 * The stack and the lock live in the companion, so every instance shares them. addActivity must
 * run first, because the finish methods dereference activityStack with !! and throw if it was
 * never created. Removal and finishing happen while holding lock.
 */
package com.sybelix.kldao.utils.tools

import android.app.Activity
import android.os.Process
import java.util.Stack

class AppManager private constructor() {
    var lastActivity: Activity? = null

    /**
     * Activity注册
     *
     * @param activity
     */
    fun addActivity(activity: Activity) {
        // The stack is created on the first registration, and later calls push onto its end, so
        // lastElement is the newest activity.
        if (activityStack == null) {
            activityStack = Stack()
        }
        synchronized(lock) {
            activityStack!!.add(activity)
        }
    }

    fun finishActivity() {
        synchronized(lock) {
            // This takes the most recently added activity. lastElement throws when the stack is
            // empty.
            var activity = activityStack!!.lastElement()
            finishActivity(activity)
        }
    }

    fun finishActivity(activity: Activity?) {
        synchronized(lock) {
            if (activity != null) {
                activityStack!!.remove(activity)
                activity!!.finish()
            }
        }
    }

    /**
     * 移除未登录之前的Activity
     */
    fun finishNoLoginActivity() {
        synchronized(lock) {
            try {
                if (!ArrayUtil.isEmpty(activityStack)) {
                    var i = 0
                    while (i < activityStack!!.size) {
                        if (activityStack!![i] != null) {
                            activityStack!![i].finish()
                            activityStack!!.remove(activityStack!![i])
                            // After removing element i, the decrement and the following increment
                            // keep i in place, so the element that shifted down is checked next.
                            // With [A,B], A is removed, i stays 0, and B is then at index 0.
                            i--
                        }
                        i++
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }
    }

    /**
     * 移除除当前以外的Activity
     */
    fun finishOtherActivity(activity: Activity) {
        synchronized(lock) {
            try {
                if (!ArrayUtil.isEmpty(activityStack)) {
                    var i = 0
                    while (i < activityStack!!.size) {
                        // Matching is by simple class name, so every activity whose class has the
                        // same simple name as the given one is kept, including other instances of
                        // it.
                        if (activityStack!![i].javaClass.simpleName != activity.javaClass.simpleName) {
                            if (activityStack!![i] != null) {
                                activityStack!![i].finish()
                                activityStack!!.remove(activityStack!![i])
                                i--
                            }
                        }
                        i++
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }
    }

    /**
     * 结束指定Activity
     *
     * @param cls
     */
    fun finishActivity(cls: Class<*>) {
        synchronized(lock) {
            try {
                // Iterator.remove lets matching entries be dropped during traversal without a
                // ConcurrentModificationException, so every instance of the class is finished.
                val iterator = activityStack!!.iterator()

                while (iterator.hasNext()) {
                    val activity = iterator.next()
                    if (activity.javaClass.simpleName == cls.simpleName) {
                        iterator.remove()
                        activity.finish()
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }
    }

    fun AppExit() {
        try {
            finishAllActivity()

            System.exit(0)
            Process.killProcess(Process.myPid())
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    fun finishAllActivity() {
        synchronized(lock) {
            val activityCount = activityStack!!.size

            // The loop finishes each activity by index without removing it. The stack is then
            // cleared once, so indices stay valid during the loop.
            for (i in 0 until activityCount) {
                if (activityStack!![i] != null) {
                    activityStack!![i].finish()
                }
            }

            activityStack!!.clear()
        }
    }

    companion object {
        private var instance: AppManager? = null
        private var activityStack: Stack<Activity>? = null
        private val lock = Any()

        fun get(): AppManager {
            // The outer check skips the lock once the instance exists. The inner check stops two
            // threads that both saw null from creating two managers.
            if (instance == null) {
                synchronized(AppManager::class.java) {
                    if (instance == null) {
                        instance = AppManager()
                    }
                }
            }

            return instance as AppManager
        }
    }
}
