// Stand-in for NetKernel: a node of an HDS tree; it prints as XML.
package org.netkernel.layer0.representation;

public interface IHDSNode {
}
