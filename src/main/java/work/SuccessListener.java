package work;

public interface SuccessListener {

    void onSuccess(Object result);
}
