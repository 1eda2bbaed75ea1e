/*
 * Shows the current play queue as a dialog whose rows can be tapped, removed and dragged into a
 * new order, and keeps it in step with PlaybackController and PlayQueueHolder. loadQueue copies
 * the controller's queue into the local list in place and sets the highlighted playing row. The
 * drag callback, removal handler and clear dialog edit that list, then push the result back as a
 * new or updated PlayQueue. A broadcast receiver redraws the playing effect, reloads the queue or
 * updates the play-mode icon.
 */
package app.equalizer.play;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.adapter.QueueAdapter;
import app.menus.PlayQueueHolder;
import app.player.PlayerSettings;
import app.playback.control.PlaybackController;
import app.ui.base.BaseSelectFragment;
import kx.music.equalizer.player.R;
import model.Song2;
import queue.PlayQueue;

public class QueueFragment extends BaseSelectFragment {


    private TextView titleView;
    private ImageView playModeView;
    private ImageView clearQueueView;
    private RecyclerView trackList;
    private TextView closeView;

    private QueueAdapter adapter;

    /**
     * Created in initView and afterwards only refilled, cleared or edited in place, never
     * replaced, so the object handed to the adapter is the one that changes.
     */
    private List<Song2> queue;

    /**
     * Drag only, no swipe. The movement flags allow all four directions in a grid and only up and
     * down otherwise. Swipe flags are zero, so onSwiped is never reached.
     */
    private ItemTouchHelper touchHelper = new ItemTouchHelper(new ItemTouchHelper.Callback() {
        @Override
        public boolean isLongPressDragEnabled() {
            // A long press does not start a drag; drags begin only when the adapter calls
            // onStartDrag.
            return false;
        }

        @Override
        public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
            int dragFlags = 0;
            if (recyclerView.getLayoutManager() instanceof GridLayoutManager) {
                dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
            } else {
                dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
            }

            int swipeFlags = 0;
            return ItemTouchHelper.Callback.makeMovementFlags(dragFlags, swipeFlags);
        }

        @Override
        public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder srcViewHolder, RecyclerView.ViewHolder desViewHolder) {
            int fromPosition = srcViewHolder.getAdapterPosition();
            int toPosition = desViewHolder.getAdapterPosition();

            // The move is applied as a chain of neighbour swaps, which moves the dragged song and
            // shifts every song between it and the target by one. Example: from 1 to 4 swaps
            // (1,2), (2,3) and (3,4), so the song at 1 ends at 4 and the songs at 2 to 4 move to 1
            // to 3.
            if (fromPosition < toPosition) {
                for (int i = fromPosition; i < toPosition; i++) {
                    Collections.swap(queue, i, i + 1);
                }
            } else {
                for (int i = fromPosition; i > toPosition; i--) {
                    Collections.swap(queue, i, i - 1);
                }
            }
            // Keep the highlighted (playing) item pointing at the same song after the move
            int playerPosition = adapter.getSelectedPosition();
            // Example with the playing song at 3: dragging 1 to 4 shifts it back to 2, dragging 5
            // to 2 pushes it to 4, and dragging 3 itself to 0 makes it 0. Moves that do not cross
            // it leave it unchanged.
            if (fromPosition < playerPosition && toPosition >= playerPosition) {
                playerPosition--;
            } else if (fromPosition > playerPosition && toPosition <= playerPosition) {
                playerPosition++;
            } else if (fromPosition == playerPosition) {
                playerPosition = toPosition;
            }
            adapter.setSelectedPosition(playerPosition);
            // Returning true accepts the move. ItemTouchHelper calls onMove again for each further
            // row crossed in one drag, so the highlight adjustments add up step by step.
            adapter.notifyItemMoved(fromPosition, toPosition);
            return true;
        }

        @Override
        public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {

        }

        @Override
        public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
            super.onSelectedChanged(viewHolder, actionState);
            // Once dragging ends, store the reordered queue
            if (actionState == ItemTouchHelper.ACTION_STATE_IDLE) {
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            adapter.notifyDataSetChanged();
                            if (!trackList.isComputingLayout()) {
                                // Built from the reordered list and the highlight index adjusted
                                // in onMove, so the stored position follows the playing song to
                                // its new index.
                                PlayQueue playQueue = new PlayQueue(queue, adapter.getSelectedPosition());
                                PlayQueueHolder.getInstance().setQueue(playQueue);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        }
    });
    private BroadcastReceiver updateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Play-state changes only redraw the playing effect, song-info changes reload the
            // whole queue, and play-mode changes only swap the icon.
            if ("kx.music.equalizer.player.UPDATE_PLAY_STATE".equals(action)) {
                if (adapter != null) {
                    adapter.refreshPlayingEffect();
                }
            } else if ("kx.music.equalizer.player.UPDATE_MUSIC_INFO".equals(action)) {
                loadQueue();
            } else if ("kx.music.equalizer.player.UPDATE_PLAY_MODE".equals(action)) {
                updatePlayModeIcon();
            }
        }
    };

    public static QueueFragment newInstance() {
        Bundle args = new Bundle();
        QueueFragment fragment = new QueueFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public static QueueFragment newCarInstance(boolean isCar) {
        Bundle args = new Bundle();
        QueueFragment fragment = new QueueFragment();
        // The car mode flag is read back in onCreate before the view is built.
        args.putBoolean("isCarMode", isCar);
        fragment.setArguments(args);
        return fragment;
    }

    private boolean carMode;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        if (arguments != null) {
            carMode = arguments.getBoolean("isCarMode", false);
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_queue;
    }

    @Override
    public void initView(View view) {
        titleView = view.findViewById(R.id.tv_title);
        playModeView = view.findViewById(R.id.iv_play_mode);
        clearQueueView = view.findViewById(R.id.iv_clear_queue);
        trackList = view.findViewById(R.id.rv_track);
        closeView = view.findViewById(R.id.tv_close);


        // Car mode leaves only the close button and the rows usable.
        if (carMode) {
            clearQueueView.setVisibility(View.GONE);
            playModeView.setVisibility(View.GONE);
        }

        queue = new ArrayList<>();
        adapter = new QueueAdapter(getActivity(), queue, carMode);
        trackList.setAdapter(adapter);
        // Attaching here is what lets onStartDrag start a drag on this RecyclerView.
        if (touchHelper != null) {
            touchHelper.attachToRecyclerView(trackList);
        }
        // loadQueue fills the list before setupListeners sets the adapter's listener. The
        // receiver, registered last, can only trigger reloads after this point.
        loadQueue();
        setupListeners();
        registerUpdateReceiver();

    }

    @Override
    public void onViewClick(View view, int id) {
        // Dispatched through setClickListeners in setupListeners. The play-mode icon is not
        // changed here; it updates when the UPDATE_PLAY_MODE broadcast arrives or on the next
        // loadQueue.
        if (id == R.id.iv_play_mode) {
            PlaybackController.togglePlayMode();
        } else if (id == R.id.iv_clear_queue) {
            confirmClear();
        } else if (id == R.id.tv_close) {
            dismiss();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Either a missing activity or a receiver that is not registered throws here; the
        // exception is printed and destruction continues.
        try {
            getActivity().unregisterReceiver(updateReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies PlaybackController's queue into the local list and points both the highlight and the
     * scroll at the playing index. A null queue from the controller leaves the list, highlight and
     * title unchanged. The null checks on the list, adapter and views let it run at any time.
     */
    private void loadQueue() {
        updatePlayModeIcon();
        List<Song2> currentQueue = PlaybackController.getQueue();
        if (currentQueue != null) {
            if (queue == null) {
                queue = new ArrayList<>();
            } else {
                queue.clear();
            }

            queue.addAll(currentQueue);

            if (adapter != null) {
                adapter.notifyDataSetChanged();
                // The playing highlight is set from getPlayPosition(); the same value is also used as
                // the scroll target below.
                adapter.setSelectedPosition(PlaybackController.getPlayPosition());
            }
            if (trackList != null) {
                trackList.scrollToPosition(PlaybackController.getPlayPosition());
            }
            if (titleView != null) {
                // The title appends the count, so a 12-song queue shows the music_eq_queue text
                // followed by "(12)".
                titleView.setText(getResources().getString(R.string.music_eq_queue) + "(" + queue.size() + ")");
            }
        }
    }

    private void setupListeners() {
        setClickListeners(playModeView, clearQueueView, closeView);
        adapter.setListener(new QueueAdapter.QueueListener() {
            @Override
            public void onItemClick(int position) {
                // Tapping the highlighted row toggles play and pause instead of restarting the
                // song. Any other row starts playing at that index and moves the highlight there.
                if (adapter.getSelectedPosition() == position) {
                    PlaybackController.togglePlayPause();
                } else {
                    PlaybackController.playAt(position);
                    adapter.setSelectedPosition(position);
                }
            }

            @Override
            public void onItemRemove(int position) {
                // remove(int) removes by index. The local list is then handed to the stored
                // PlayQueue, if there is one.
                queue.remove(position);
                adapter.notifyDataSetChanged();

                PlayQueue playQueue = PlayQueueHolder.getInstance().getQueue();
                if (playQueue != null) {
                    playQueue.setSongs(queue);
                    // Removing an item before the playing one moves the playing index back by one;
                    // removing the playing one plays whatever now sits at that index, or the first
                    // song when it was the last.
                    if (playQueue.getPosition() > position) {
                        // Example: with the song at 3 playing, removing 1 moves the stored
                        // position and the highlight to 2.
                        playQueue.setPosition(playQueue.getPosition() - 1);
                        adapter.setSelectedPosition(playQueue.getPosition());
                    } else if (playQueue.getPosition() == position) {
                        // Example with 5 songs: removing index 4 while it plays leaves 4 songs; 4
                        // is not below 4, so playback starts at 0. Removing index 2 while it plays
                        // starts the song that moved into index 2.
                        PlaybackController.playAt(position < queue.size() ? position : 0);
                    }
                }
                titleView.setText(getResources().getString(R.string.music_eq_queue) + "(" + queue.size() + ")");
                // Removing the last song clears the controller's queue and closes the dialog.
                if (queue.isEmpty()) {
                    PlaybackController.clearQueue();
                    dismiss();
                }
            }

            @Override
            public void onItemLongClick(int position) {

            }

            @Override
            public void onStartDrag(RecyclerView.ViewHolder viewHolder) {
                if (touchHelper != null) {
                    touchHelper.startDrag(viewHolder);
                }
            }
        });
    }

    /**
     * Registered on the host activity; onDestroy unregisters it there.
     */
    private void registerUpdateReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("kx.music.equalizer.player.UPDATE_PLAY_STATE");
        intentFilter.addAction("kx.music.equalizer.player.UPDATE_MUSIC_INFO");
        intentFilter.addAction("kx.music.equalizer.player.UPDATE_PLAY_MODE");

        // The receiver hears only the program's own broadcasts; from Android 14 on it must say it is not exported.
        if (Build.VERSION.SDK_INT >= 33) {
            getActivity().registerReceiver(updateReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            getActivity().registerReceiver(updateReceiver, intentFilter);
        }
    }

    /**
     * Cancel has no listener and only closes the dialog. OK empties the local list, refreshes the
     * adapter, clears the controller's queue and closes this dialog, in that order.
     */
    private void confirmClear() {
        new AlertDialog.Builder(getActivity(), AlertDialog.THEME_DEVICE_DEFAULT_DARK)
                .setTitle(R.string.tip)
                .setMessage(R.string.clean_playlist_tip)
                .setNegativeButton(R.string.cancel, null)
                .setPositiveButton(R.string.main_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (queue == null) {
                            queue = new ArrayList<>();
                        } else {
                            queue.clear();
                        }
                        adapter.notifyDataSetChanged();
                        PlaybackController.clearQueue();
                        dismiss();
                    }
                })
                .show();
    }


    /**
     * Maps PlayerSettings.playMode to an icon: 0 to mode_list, 1 to mode_list_cycle, 2 to
     * mode_single_cycle and 3 to mode_random. Any other value keeps the current icon, and the
     * method returns early before initView has bound the view.
     */
    private void updatePlayModeIcon() {
        if (playModeView == null) return;
        int mode = PlayerSettings.getInstance().playMode;
        switch (mode) {
            case 0:
                playModeView.setImageResource(R.drawable.mode_list);
                break;
            case 1:
                playModeView.setImageResource(R.drawable.mode_list_cycle);
                break;
            case 3:
                playModeView.setImageResource(R.drawable.mode_random);
                break;
            case 2:
                playModeView.setImageResource(R.drawable.mode_single_cycle);
                break;
        }
    }
}
