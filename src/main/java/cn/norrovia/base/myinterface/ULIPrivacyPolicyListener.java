package cn.norrovia.base.myinterface;

public interface ULIPrivacyPolicyListener {
    void agree();

    void refuse();
}
