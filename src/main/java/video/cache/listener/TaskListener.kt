/*
 * Notified when a task starts and when it stops.
 */
package video.cache.listener

import video.cache.task.Task

interface TaskListener {
    fun onStart(task: Task)
    fun onStop(task: Task)
}
