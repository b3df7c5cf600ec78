/*
 * Fragment whose only work is inflating the fragment_live_null layout when created.
 */
package unnamed;

import android.os.Bundle;

import com.qk.durian.R;

public class LiveNullFragment extends BaseFragment {
  @Override
  public void onCreate(Bundle bundle) {
    super.onCreate(bundle);
    initContent(R.layout.fragment_live_null, false);
  }

}
