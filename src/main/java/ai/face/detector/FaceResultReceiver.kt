/*
 * Combines a graph input node with the face detection session contract in one type.
 */
package ai.face.detector

import graph.nodes.InputNode

interface FaceResultReceiver : InputNode, FaceNodesReceiver
