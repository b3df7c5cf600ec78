package unnamed;
public class InputDialog {}
