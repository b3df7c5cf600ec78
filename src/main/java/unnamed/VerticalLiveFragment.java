/*
 * Shows a live room in a three-page vertical pager whose outer pages are blank, so a swipe up or
 * down switches rooms. The middle page is a LiveRoomFragment for the id from newInstance.
 * Selecting page 0 or 2 opens the previous or next id from the static liveIds list, or, when none
 * fits, asks LiveRoomManager.fetchRoomUid for another room and records it in liveIds. Either way
 * Navigator opens the room and the pager returns to page 1.
 */
package unnamed;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;

import com.qk.durian.R;
import com.qk.durian.view.VerticalViewPager;

import java.util.ArrayList;
import java.util.List;

public class VerticalLiveFragment extends BaseFragment {

    private VerticalViewPager viewPager;
    private List<BaseFragment> pages;
    private long liveId;
    /**
     * Shared by every instance and writable from outside; entries are room ids as decimal strings,
     * matched against liveManager.roomId converted to a string the same way.
     */
    public static List<String> liveIds = new ArrayList<>();
    private LiveRoomManager liveManager = LiveRoomManager.getInstance();

    public static VerticalLiveFragment newInstance(long liveId) {
        VerticalLiveFragment browseLiveFragmentNew = new VerticalLiveFragment();
        Bundle bundle = new Bundle();
        // The key must match the one onCreate reads; without arguments liveId stays 0.
        bundle.putLong("liveId", liveId);
        browseLiveFragmentNew.setArguments(bundle);
        return browseLiveFragmentNew;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            liveId = bundle.getLong("liveId");
        }
        initContent(R.layout.fragment_live_vertical, false);
    }

    @Override
    protected void initViews() {
        viewPager = (VerticalViewPager) contentView.findViewById(R.id.vp_ver_page);
        pages = new ArrayList<>();
        pages.add(new LiveNullFragment());
        pages.add(LiveRoomFragment.newInstance(liveId));
        pages.add(new LiveNullFragment());
        viewPager.setAdapter(new FragmentListAdapter(getChildFragmentManager(), pages));
        // Starting on the middle page leaves a blank page on each side to swipe to.
        viewPager.setCurrentItem(1);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(final int position) {
                // Ignoring page 1 keeps the setCurrentItem(1) resets made after each switch from
                // triggering another switch.
                if (position == 1) {
                    return;
                }
                StringBuilder stringBuilder = new StringBuilder();
                // With fewer than two cached ids there is no neighbour, so control goes straight
                // to the server request.
                if (liveIds != null && liveIds.size() > 1) {
                    // page 0: switch to the id before the current room in the list
                    if (position == 0) {
                        for (int i = 0; i < liveIds.size(); i++) {
                            if (liveIds.get(i).equals("" + liveManager.roomId)) {
                                // Only indexes 1 to 3 are handled, e.g. liveIds [a, b, c] with
                                // room b at index 1 opens a. At index 0 or past 3 the loop ends
                                // and a room is fetched instead.
                                switch (i) {
                                    case 1:
                                        jumpToLive(Long.parseLong(liveIds.get(0)));

                                        return;
                                    case 2:
                                        jumpToLive(Long.parseLong(liveIds.get(1)));

                                        return;
                                    case 3:
                                        jumpToLive(Long.parseLong(liveIds.get(2)));

                                        return;
                                    default:
                                        break;
                                }
                            }
                        }
                    // page 2: switch to the id after the current room in the list
                    } else if (position == 2) {
                        for (int i = 0; i < liveIds.size(); i++) {
                            if (liveIds.get(i).equals("" + liveManager.roomId)) {
                                // For example, in [a, b] with room b at index 1 the size is not
                                // above 2, so nothing opens and a new room is fetched.
                                switch (i) {
                                    case 0:
                                        jumpToLive(Long.parseLong(liveIds.get(1)));

                                        return;
                                    case 1:
                                        if (liveIds.size() > 2) {
                                            jumpToLive(Long.parseLong(liveIds.get(2)));

                                            return;
                                        }
                                        break;
                                    case 2:
                                        if (liveIds.size() > 3) {
                                            jumpToLive(Long.parseLong(liveIds.get(3)));

                                            return;
                                        }
                                        break;
                                    default:
                                        break;
                                }
                            }
                        }

                    }
                }

                // no cached neighbour: ask the server for another room, excluding the known ones
                for (int i = 0; i < liveIds.size(); i++) {
                    // Empty entries and the current room are left out, e.g. liveIds [11, 12] while
                    // in room 12 sends "11," with its trailing comma.
                    if (TextUtils.isEmpty(liveIds.get(i))) {
                        continue;
                    }
                    if (!liveIds.get(i).equals("" + liveManager.roomId)) {
                        stringBuilder.append(liveIds.get(i) + ",");
                    }
                }
                new LoadTask(
                        activity, false) {
                    @Override
                    protected Object doInBackground() {
                        return LiveRoomManager.getInstance().fetchRoomUid(stringBuilder.toString());
                    }

                    @Override
                    protected void onPostExecute(View who, Object data) {
                        // A result of 0 or less means no other room was found.
                        long nextLiveId = (long) data;
                        if (nextLiveId > 0) {
                            // Up removes index 3 and inserts at the front, while down removes
                            // index 0 and appends, each removal only when four or more ids are
                            // held; e.g. [a, b, c, d] going down with e becomes [b, c, d, e].
                            if (position == 0) {
                                if (liveIds.size() >= 4) {
                                    liveIds.remove(3);
                                }
                                liveIds.add(0, "" + nextLiveId);
                            } else if (position == 2) {
                                if (liveIds.size() >= 4) {
                                    liveIds.remove(0);
                                }
                                liveIds.add("" + nextLiveId);
                            }
                            Navigator.openLiveRoom(VerticalLiveFragment.this.activity, nextLiveId, 100);
                        } else {
                            ToastUtil.show("暂无更多直播间");
                        }
                        // Runs whether or not a room was found, so the pager returns to page 1,
                        // which onPageSelected ignores.
                        viewPager.setCurrentItem(1);
                    }
                };
            }

            @Override
            public void onPageScrollStateChanged(int i) {
            }

        });
    }

    /**
     * The parameter holds a room id. The pager goes back to page 1 only 500 ms after the room is
     * opened, posted on the inherited handler.
     */
    private void jumpToLive(final long position) {
        Navigator.openLiveRoom(activity, position, 100);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                viewPager.setCurrentItem(1);
            }
        }, 500);
    }
}
