package unnamed;
public class CustomDialog extends android.app.Dialog { public CustomDialog(android.content.Context c, boolean b, int l){super(c);} }
