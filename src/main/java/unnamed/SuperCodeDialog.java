package unnamed;
public class SuperCodeDialog {}
