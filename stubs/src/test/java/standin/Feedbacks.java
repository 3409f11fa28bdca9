package standin;

/**
 * Feedback and shop pages (/feedback/addfeedback, /Member/ecode) of the backend stand-in.
 */
public class Feedbacks {

	Feedbacks(BackendServer server) {
	}
}
