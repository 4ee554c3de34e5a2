/*
 * Contract for a file index partitioned by IndexKey: files are indexed or added under a key,
 * deleted singly or per key, and searched with VisitableNode criteria that return strings.
 * Failures surface as the checked SearchingEngine$EngineException.
 */
package com.elrorio.inet.mft.subsystems.searching;

import com.elrorio.inet.mft.VisitableNode;
import com.elrorio.inet.vfs.VirtualFile;

import java.util.Collection;

/**
 * Engine for indexing and searching files.
 */
public interface SearchingEngine {

    void index(IndexKey key, Collection<VirtualFile> files) throws SearchingEngine$EngineException;

    void add(IndexKey key, Collection<VirtualFile> files) throws SearchingEngine$EngineException;

    void delete(IndexKey key, VirtualFile file) throws SearchingEngine$EngineException;

    void delete(IndexKey key) throws SearchingEngine$EngineException;

    Collection<String> search(IndexKey key, VisitableNode criteria) throws SearchingEngine$EngineException;

}
