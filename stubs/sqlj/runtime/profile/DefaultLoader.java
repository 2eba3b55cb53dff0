package sqlj.runtime.profile;

/**
 * Stand-in for the SQLJ runtime's profile loader: its presence tells that the translator is on
 * the class path.
 */
public class DefaultLoader
{
}
