package unnamed;
public class BaseDialogFragment extends android.support.v4.app.DialogFragment {}
