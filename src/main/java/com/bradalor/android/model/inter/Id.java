package com.bradalor.android.model.inter;

/**
 * An entity with a local id and the id the server gave it. getIdType names the kind, as the
 * DeleteInfo types do.
 */
public abstract class Id {

    /**
     * Id in the local store; getRemoteId holds the id the server gave.
     */
    public abstract Long getId();

    public abstract void setId(Long id);

    public abstract Long getRemoteId();

    public abstract void setRemoteId(Long remoteId);

    public abstract String getIdType();
}
