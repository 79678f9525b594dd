/*
 * Keeps a list of adapter positions that need a refresh every second, such as countdown rows, and
 * keeps those positions correct while the adapter changes. An AdapterDataObserver registered in
 * the constructor shifts positions on insert, move and remove, and drops them all on a full
 * change. A CountDownTimer, created lazily, ticks every 1000 ms. On each tick, every tracked
 * position that has a laid-out view is passed to the listener with its ViewHolder, or refreshed
 * with notifyItemChanged if no listener is set. release must be called when done: it cancels the
 * timer and unregisters the observer.
 */
package app.ui.countdown;

import android.os.CountDownTimer;
import android.util.Log;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import log.core.Logger2;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class CountDownTracker {

	/**
	 * Copy-on-write iteration works on a snapshot, so removePosition calls made while the observer
	 * or a tick loops over the list do not throw. Elements are changed in place when positions
	 * shift.
	 */
	public List<TrackedPosition> positions = new CopyOnWriteArrayList<>();
	public TimeCollectListener listener;
	public RecyclerView.Adapter adapter;
	public RecyclerView recyclerView;
	public CountDownTimer timer;
	private RecyclerView.AdapterDataObserver dataObserver;

	public CountDownTracker(RecyclerView.Adapter adapter, RecyclerView recyclerView) {
		this.recyclerView = recyclerView;
		this.adapter = adapter;
		dataObserver = new RecyclerView.AdapterDataObserver() {
			@Override
			public void onChanged() {
				// After a full data change, old indexes can no longer be mapped, so all tracking
				// is dropped. The timer keeps running over an empty list.
				clearAll();
				super.onChanged();
				Log.d("AdapterDataObserver", "onChanged");
			}

			@Override
			public void onItemRangeChanged(int positionStart, int itemCount) {
				super.onItemRangeChanged(positionStart, itemCount);
				Log.d("AdapterDataObserver", "onItemRangeChanged");
			}

			@Override
			public void onItemRangeInserted(int positionStart, int itemCount) {
				// Items at or after the insert point move down by itemCount. For example, tracked
				// 3 and 7 with 2 items inserted at 5 become 3 and 9.
				for (TrackedPosition position : positions) {
					if (position.position >= positionStart) {
						position.position += itemCount;
					}
				}
				super.onItemRangeInserted(positionStart, itemCount);
				Log.d("AdapterDataObserver", "onItemRangeInserted");
			}

			@Override
			public void onItemRangeMoved(int fromPostion, int toPosition, int itemCount) {
				Log.d("ItemMove", "frompos =" + fromPostion + " toPos =" + toPosition + " itemCount= " + itemCount);
				// The moved block shifts by toPosition - fromPostion. When the block moves down,
				// items in [from+count, to+count) move up by count; when it moves up, items in
				// [to, from) move down by count. For example, moving 1 item from 2 to 5: tracked 2
				// becomes 5, and tracked 3, 4, 5 become 2, 3, 4.
				for (TrackedPosition position : positions) {
					if (position.position >= fromPostion && position.position < fromPostion + itemCount) {
						position.position += toPosition - fromPostion;
					} else if (fromPostion < toPosition) {
						if (position.position >= fromPostion + itemCount && position.position < toPosition + itemCount) {
							position.position -= itemCount;
						}
					} else if (position.position >= toPosition && position.position < fromPostion) {
						position.position += itemCount;
					}
				}
				super.onItemRangeMoved(fromPostion, toPosition, itemCount);
				Log.d("AdapterDataObserver", "onItemRangeMoved");
			}

			@Override
			public void onItemRangeRemoved(int positionStart, int itemCount) {
				// Walks backward by index so a removal does not shift the entries still to be
				// visited. Positions past the removed range move up by itemCount, and those inside
				// it are dropped. For example, removing 2 items at 4 keeps 3, drops 5 and turns 8
				// into 6.
				for (int i = getPositions().size() - 1; i >= 0; i--) {
					TrackedPosition position = getPositions().get(i);
					if (position.position >= positionStart + itemCount) {
						position.position -= itemCount;
						continue;
					}
					if (position.position >= positionStart) {
						removePosition(position.position);
					}
				}
				super.onItemRangeRemoved(positionStart, itemCount);
				Log.d("AdapterDataObserver", "onItemRangeRemoved");
			}

			@Override
			public void onItemRangeChanged(int positionStart, int itemCount, @Nullable Object payload) {
				super.onItemRangeChanged(positionStart, itemCount, payload);
				Log.d("AdapterDataObserver", "onItemRangeChanged");
			}
		};
		adapter.registerAdapterDataObserver(dataObserver);
	}

	/**
	 * Duplicates are rejected by value equality. Each new position calls startCountDown.
	 */
	public void addPosition(int pos) {
		TrackedPosition trackedPosition = new TrackedPosition(pos);
		if (!positions.contains(trackedPosition)) {
			Log.d("CountDown", "新增pos-" + pos);
			positions.add(trackedPosition);
			startCountDown();
		}
	}

	/**
	 * The timer is stopped before the references are cleared, so no later tick reads a null
	 * adapter or RecyclerView.
	 */
	public void release() {
		stopCountDown();
		if (adapter != null && dataObserver != null) {
			adapter.unregisterAdapterDataObserver(dataObserver);
			dataObserver = null;
		}
		listener = null;
		timer = null;
		recyclerView = null;
		adapter = null;
	}

	public void clearAll() {
		positions.clear();
		Log.d("CountDown", "移除所有标记位置");
	}

	public void removePosition(int pos) {
		// Removes the first element equal by value, so a new TrackedPosition is enough to find it.
		boolean removeSuccess = positions.remove(new TrackedPosition(pos));
		Log.d("CountDown", "移除pos-" + pos + "result = " + removeSuccess);
	}

	public void startCountDown() {
		if (this.timer == null) {
			// The timer is built only once until stopCountDown clears it. onFinish does nothing.
			this.timer = new CountDownTimer(Long.MAX_VALUE, 1000L) {
				@Override
				public void onTick(long millisUntilFinished) {
					try {
						// One exception aborts the rest of this tick's loop. The catch logs it and
						// the timer keeps ticking.
						for (TrackedPosition item : getPositions()) {
							// 检查是否在屏幕上显示
							if (getRecyclerView().getLayoutManager() != null && getRecyclerView().getLayoutManager().findViewByPosition(item.position) != null) {
								if (getListener() != null) {
									RecyclerView.ViewHolder holder = getRecyclerView().findViewHolderForPosition(item.position);
									getListener().onTimeCollect(holder, item.position);
								} else {
									getAdapter().notifyItemChanged(item.position);
								}
							}
						}
					} catch (Exception e) {
						Logger2.errorWithThrowable("startCountDown", e, e.toString());
					}
				}

				@Override
				public void onFinish() {

				}
			};
		}
		// With nothing tracked, the timer is created but not started.
		if (!positions.isEmpty()) {
			this.timer.start();
		}
	}

	public void stopCountDown() {
		if (this.timer != null) {
			this.timer.cancel();
			// Clearing the field lets the next startCountDown build a fresh timer.
			this.timer = null;
		}
	}

	private RecyclerView getRecyclerView() {
		return this.recyclerView;
	}

	private RecyclerView.Adapter getAdapter() {
		return this.adapter;
	}

	public void setOnTimeCollectListener(TimeCollectListener l) {
		this.listener = l;
	}

	private TimeCollectListener getListener() {
		return this.listener;
	}

	private List<TrackedPosition> getPositions() {
		return this.positions;
	}

	public interface TimeCollectListener {
		void onTimeCollect(RecyclerView.ViewHolder holder, int pos);
	}


	/**
	 * Equality and hashCode both depend only on position, so they stay consistent with each other.
	 * The field is mutable, which is fine here because the instances live in a List, not a hashed
	 * collection.
	 */
	public static class TrackedPosition {
		public int position;

		public TrackedPosition(int pos) {
			this.position = pos;
		}

		@Override
		public boolean equals(@Nullable Object obj) {
			if (!(obj instanceof TrackedPosition)) return false;
			TrackedPosition compareObj = (TrackedPosition) obj;
			if (this == compareObj) return true;
			else if (compareObj.position == this.position) {
				return true;
			}
			return false;
		}

		@Override
		public int hashCode() {
			return this.position * 128;
		}
	}
}
